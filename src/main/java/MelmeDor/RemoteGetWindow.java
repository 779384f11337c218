package MelmeDor;

import PriveRel.DRectangle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The proxy as its SQL layers see it: windows of a relation are loaded from
 * the spatial server into SQL tables, and can be read back through a handle.
 */
public interface
RemoteGetWindow extends Remote
{
    // load the objects of box into the relation's table, unless already there
    public void
    loadWindow(String relname, DRectangle box)
	throws RemoteException;

    // load box as loadWindow does and return a handle over its objects
    public int
    getWindow(String relname, DRectangle box)
	throws RemoteException;

    /**
     * Handles come from getWindow; next is only meaningful while hasNext is true.
     */
    public boolean
    hasNext(int handle)
	throws RemoteException;

    public Object
    next(int handle)
	throws RemoteException;

    /**
     * Ends the handle; it is not to be used afterwards.
     */
    public void
    close(int handle)
	throws RemoteException;

    // are the relation's objects areal (false before it was first loaded)
    public boolean
    isAreal(String relname)
	throws RemoteException;
}
