package PriveRel.SQLAccess;

import PriveRel.CoordSystem;
import PriveRel.DRectangle;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Vendor-specific SQL for spatial tables. searchOverlap may return null, which ResultIterator
 * treats as no rows.
 */
public interface
SQLSpatial
{
    // is the table a polygon layer
    public boolean
    isAreal(Connection SQLconn, String tablename);

    // SQL query whose results are fed to draw(...)
    public String
    searchOverlap(Connection SQLconn, String tablename, DRectangle box)
	throws SQLException;

    // Vendor dependent way to draw filled or unfilled objects
    public void
    draw(CoordSystem cs, Object obj, int point_size,
	        Color line, Color fill);
}
