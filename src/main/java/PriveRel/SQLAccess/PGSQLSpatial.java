/*
 * Implements spatial table access for PostgreSQL geometric types. It reads the first row's
 * location to learn the table's geometry kind, builds a bounding-box overlap query on the bbox
 * column, and draws the driver's point, segment and polygon objects.
 */
package PriveRel.SQLAccess;

import PriveRel.CoordSystem;
import PriveRel.DRectangle;
import PriveRel.GraphicsUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.geometric.PGline;
import org.postgresql.geometric.PGlseg;
import org.postgresql.geometric.PGpoint;
import org.postgresql.geometric.PGpolygon;

public class PGSQLSpatial implements SQLSpatial
{
    public boolean
    isAreal(Connection SQLconn, String name)
    {
	Object absfeat;
	absfeat = null;
	try {
	    Statement st;
	    ResultSet rs;
	    String lookup;

	    st = SQLconn.createStatement();
	    lookup = "select location from " + name + " limit 1";

	    try {
		rs = st.executeQuery(lookup);
		if (rs.next()) {
		    absfeat = rs.getObject("location");
		}
	    } finally {
		st.close();
	    }
	} catch (SQLException e) {
	    System.err.println("PGSQLSpatial: " + e.toString());
	}

	// Of all these checks, only a PGpolygon reaches true. An empty table or an SQL error leaves
	// absfeat null and gives false.
	if (absfeat instanceof PGpoint) return false;
	if (absfeat instanceof PGline) return false;
	if (!(absfeat instanceof PGpolygon)) return false;

	return true;
    }

    /**
     * Probes one row to choose the query. A table with no rows gives null, which leaves
     * ResultIterator empty, and a kind other than point, segment or polygon throws.
     */
    public String
    searchOverlap(Connection SQLconn, String name, DRectangle box)
	throws SQLException
    {
	Statement st;
	ResultSet rs;
	String lookup;

	st = SQLconn.createStatement();

	String query = null;
	lookup = "select location from " + name + " limit 1";

	/* find the type of the geometric column, and the layer type */
	Object absfeat;

	absfeat = null;

	try {
	    rs = st.executeQuery(lookup);
	    if (rs.next()) {
		absfeat = rs.getObject("location");
	    }
	} finally {
	    st.close();
	}

	if (absfeat == null)
	    // empty table, the type can't be checked
	    return null;

	query = "";

	if (absfeat instanceof PGpoint) {
	    // && tests for box overlap. x=1, y=2, width=3, height=4 gives box '((1,2), (4,6))'.
	    query = "SELECT tuple_id, location as loc FROM " + name + " " +
		"WHERE box '((" + 
		box.x + "," + box.y + "), (" + 
		(box.x+box.width) + "," + (box.y+box.height) + 
		"))' && bbox";
	}
	else if  (absfeat instanceof PGlseg) {
	    // Same overlap test with the operands swapped, which gives the same result because overlap
	    // is symmetric.
	    query = "SELECT tuple_id, location as loc FROM " + name + " " +
		"WHERE  bbox && box '((" +
		box.x + "," + box.y + "), (" + 
		(box.x+box.width) + "," + (box.y+box.height) + 
		"))'";
	}
	else if (absfeat instanceof PGpolygon) {
	    query = "SELECT tuple_id, location as loc FROM " + name + " " +
		"WHERE box '((" + 
		box.x + "," + box.y + "), (" + 
		(box.x+box.width) + "," + (box.y+box.height) + 
		"))' && bbox";
	}
	else {
	    throw new SQLException("Unknown object:" + absfeat.toString());
	}

	return query;
    }

    public void
    draw(CoordSystem cs, Object obj, int point_size,
	        Color line, Color fill)
    {
	// IF obj is point, line THEN nothing needs to be filled

	Graphics g = cs.getImageGraphics();

	if (obj instanceof PGpoint) {
	    Point p0;
	    PGpoint gpoint = (PGpoint)obj;

	    p0 = cs.transformPoint(gpoint.x, gpoint.y);
	    if (line != null) {
		GraphicsUtil.fillCircle(g, p0.x,p0.y , point_size, line);
	    }
	}
	else if (obj instanceof PGlseg) {
	    PGlseg gline = (PGlseg)obj;
	    Point  p0, p1;

	    p0 = cs.transformPoint(gline.point[0].x, gline.point[0].y);
	    p1 = cs.transformPoint(gline.point[1].x, gline.point[1].y);

	    if (line != null) {
		GraphicsUtil.drawLine(g, p0.x, p0.y , p1.x, p1.y, point_size, line);
	    }
	}
	else if  (obj instanceof PGpolygon) {
	    Point p0;
	    PGpolygon gpoly = (PGpolygon)obj;
	    Polygon poly = new Polygon();

	    // Each stored vertex is added once, with no closing copy.
	    for (int i=0; i<gpoly.points.length; i++) {
		p0 = cs.transformPoint(gpoly.points[i].x, gpoly.points[i].y);
		poly.addPoint(p0.x,p0.y);
	    }

	    // Fill first, outline second, as in MySQLSpatial.
	    if (fill != null) {
		GraphicsUtil.fillPolygon(g, poly, fill);
	    }

	    if (line != null) {
		GraphicsUtil.drawPolygon(g, poly, point_size, line);
	    }
	}
    }
}
