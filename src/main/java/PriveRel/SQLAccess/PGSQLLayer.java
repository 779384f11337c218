/*
 * Builds an SQLLayer over a PostgreSQL connection, with PGSQLSpatial handling queries and drawing.
 */
package PriveRel.SQLAccess;

import PriveRel.SQLLayer;
import PriveRel.StopRedraw;

import java.sql.Connection;

public class PGSQLLayer extends SQLLayer
{
    public
    PGSQLLayer(Connection SQLconn, String fullname, StopRedraw smsg)
    {
	super(SQLconn, fullname, smsg, new PGSQLSpatial());
    }
}
