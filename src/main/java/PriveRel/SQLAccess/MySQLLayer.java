/*
 * Builds an SQLLayer over a MySQL connection, with MySQLSpatial handling queries and drawing.
 */
package PriveRel.SQLAccess;

import PriveRel.SQLLayer;
import PriveRel.StopRedraw;

import java.sql.Connection;

public class MySQLLayer extends SQLLayer
{
    public
    MySQLLayer(Connection SQLconn, String fullname, StopRedraw smsg)
    {
	super(SQLconn, fullname, smsg, new MySQLSpatial());
    }
}
