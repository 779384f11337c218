/*
 * Implements spatial table access for MySQL. It checks whether a table holds polygons, writes an
 * Intersects query returning each geometry as well-known text, and draws that text by tokenizing
 * it into points, lines or polygons.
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
import java.util.StringTokenizer;

public class MySQLSpatial implements SQLSpatial
{
    /**
     * Only the first row is checked: a dimension of 2 means polygons. An empty table or an SQL
     * error gives false.
     */
    public boolean
    isAreal(Connection SQLconn, String name)
    {
	try {
	    Statement st;

	    st = SQLconn.createStatement();

	    String sql;

	    sql = "select Dimension(location) as dim from " +
		name + " limit 1";

	    int dim = 0;

	    try {
		ResultSet rs = st.executeQuery(sql);

		if (rs.next()) {
		    dim = rs.getInt("dim");
		}
	    } finally {
		st.close();
	    }

	    if (dim == 2) {
		return true;
	    }
	} catch (SQLException e) {
	    System.err.println("MySQLSpatial: " + e.toString());
	}

	return false;
    }


    /**
     * The box becomes a closed ring through its corners. x=0, y=0, width=10, height=5 gives
     * (0,0),(0,5),(10,5),(10,0),(0,0).
     */
    public String
    searchOverlap(Connection SQLconn, String name, DRectangle box)
    {
	return "SELECT tuple_id,AsText(location) as loc " +
	"FROM " + name + " " +
	"WHERE Intersects(PolyFromText('POLYGON((" +
	box.x + " " + box.y + ", " +
	box.x + " " + (box.y+box.height) + ", " +
	(box.x+box.width) + " " + (box.y+box.height) + ", " +
	(box.x+box.width) + " " + box.y + ", " +
	box.x + " " + box.y + "))'),location)" 
	;
    }


    public void
    draw(CoordSystem cs, Object obj, int point_size,
	        Color line, Color fill)
    {
	// IF obj is point, line THEN nothing needs to be filled

	Graphics g = cs.getImageGraphics();
	Point p0;

	// Spaces, brackets and commas all act as separators, so only the tag and bare numbers remain.
	StringTokenizer geom_tokens =
	    new StringTokenizer( (String)obj, " (),");
	String geom_tag = geom_tokens.nextToken().toLowerCase();

	if (geom_tag.equals("point")) {
	    p0 = cs.transformPoint(
		    Double.valueOf(geom_tokens.nextToken()),
		    Double.valueOf(geom_tokens.nextToken()));
	    if (line != null) {
		GraphicsUtil.fillCircle(g, p0.x,p0.y , point_size, line);
	    }
	}
	else if (geom_tag.equals("linestring")) {
	    // Only the first two vertices of a linestring are read.
	    double x1 = Double.valueOf(geom_tokens.nextToken()).doubleValue();
	    double y1 = Double.valueOf(geom_tokens.nextToken()).doubleValue();
	    double x2 = Double.valueOf(geom_tokens.nextToken()).doubleValue();
	    double y2 = Double.valueOf(geom_tokens.nextToken()).doubleValue();

	    p0 = cs.transformPoint(x1, y1);
	    Point p1 = cs.transformPoint(x2, y2);
	    if (line != null) {
		GraphicsUtil.drawLine(g, p0.x, p0.y , p1.x, p1.y, point_size, line);
	    }
	}
	else if (geom_tag.equals("polygon")) {
	    // A triangle ring has 8 number tokens, so (8-1)/2 gives 3 vertices, and the closing copy
	    // is never read.
	    int num_points = (geom_tokens.countTokens()-1)/2;

	    // the closed ring repeats its first vertex, which (2n+2-1)/2 leaves out
	    Polygon poly = new Polygon();

	    for (int i=0; i<num_points; i++) {
		p0 = cs.transformPoint(
			Double.valueOf(geom_tokens.nextToken()),
			Double.valueOf(geom_tokens.nextToken()));
		poly.addPoint(p0.x,p0.y);
	    }

	    // Fill is painted before the outline so the outline stays on top.
	    if (fill != null) {
		GraphicsUtil.fillPolygon(g, poly, fill);
	    }

	    if (line != null) {
		GraphicsUtil.drawPolygon(g, poly, point_size, line);
	    }
	}
    }
}
