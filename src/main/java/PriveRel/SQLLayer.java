package PriveRel;

import PriveRel.SQLAccess.SQLSpatial;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A layer drawn straight from an SQL table: each redraw asks the table for
 * the rows overlapping the view and draws them.
 *
 * @see AbstractLayer
 */

public class SQLLayer extends AbstractLayer {

    Connection conn;
    String table;
    StopRedraw stop;
    SQLSpatial spatial;
    boolean areal;

    /**
     * The table is named as the proxy names it: fullname without the characters
     * SQL names cannot hold. Whether it is areal is asked once, here.
     */
    public SQLLayer (Connection conn, String fullname, StopRedraw stop, SQLSpatial spatial) {
	super(fullname);
	this.conn = conn;
	this.table = fullname.replaceAll("[^_a-zA-Z0-9]","");
	this.stop = stop;
	this.spatial = spatial;
	areal = spatial.isAreal(conn, table);
    }

    public void ReDoLayerAreal
    (DRectangle bbox, DRectangle scaledBBox, CoordSystem c,
     DrawingTarget.DrawingCanvas g)
    {
	if (enabled && areal) {
	    redo(bbox, c);
	}
    }

    public void ReDoLayerNonAreal(DRectangle bbox, DRectangle scaledBBox,
                                 CoordSystem c,
                                 DrawingTarget.DrawingCanvas g)
    {
	if (enabled && !areal) {
	    redo(bbox, c);
	}
    }

    /**
     * Draws the rows overlapping box, until the redraw is asked to stop.
     */
    protected void redo(DRectangle box, CoordSystem cs) {
	try (Statement st = conn.createStatement()) {
	    String sql = spatial.searchOverlap(conn, table, box);
	    if (sql == null) return;
	    ResultSet rs = st.executeQuery(sql);
	    while (!stop.requested && rs.next()) {
		spatial.draw(cs, rs.getObject("loc"), lineWidth, colorD, colorF);
	    }
	} catch (SQLException e) {
	    System.err.println("SQLLayer: " + e.toString());
	}
    }

    /**
     * The rows live in the table, so there is nothing to add, clear or close here.
     */
    public void drawOutline(Drawable d) {
    }

    public void drawFull(Drawable d) {
    }

    public void drawFull(Drawable d, int width, Color draw, Color fill) {
    }

    public void clear() {
    }

    public void close() {
    }
}
