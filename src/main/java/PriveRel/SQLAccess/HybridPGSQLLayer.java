/*
 * Keeps a PostgreSQL drawing layer in sync with the proxy. Before each redraw it asks the remote
 * proxy to load the visible window into SQL, then draws from the table.
 */
package PriveRel.SQLAccess;

import PriveRel.CoordSystem;
import PriveRel.DRectangle;
import PriveRel.StopRedraw;

import MelmeDor.RemoteGetWindow;

import java.rmi.RemoteException;
import java.sql.Connection;

public class HybridPGSQLLayer extends PGSQLLayer
{
    RemoteGetWindow        rgw;
    String                 fullname;

    public
    HybridPGSQLLayer(RemoteGetWindow rgw, Connection SQLconn,
		String fullname, StopRedraw msg)
    {
	super(SQLconn, fullname, msg);
	this.fullname = fullname;
	this.rgw = rgw;
    }

    // CALLBACKS
    //
    protected void
    redo(DRectangle box, CoordSystem csys)
    {
	try {
            // Must finish before super.redo queries the table. If the RMI call fails, drawing
            // still goes ahead with whatever rows are already stored.
            rgw.loadWindow(fullname, box);
        } catch (RemoteException e) {
	    System.err.println("RMI Failed: " + e.toString());
	    Thread.dumpStack();
        }

	super.redo(box, csys);
    }
}
