package PriveRel;

import PriveRel.SQLAccess.MySQLLayer;
import PriveRel.SQLAccess.PGSQLLayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The SQL layers draw the rows of a table that overlap a box. The
 * databases are named by the properties pg.uri and mysql.uri (or PG_URI,
 * MYSQL_URI), in the proxy's URI form.
 */
class SQLLayerTest {

    /** A connection to the database of the setting key, as vendor://user:pw@host/db. */
    static Connection connect (String key, String uri) throws Exception {
	URI u = new URI (System.getProperty (key, System.getenv ().getOrDefault (key.toUpperCase ().replace ('.', '_'), uri)));
	String[] up = u.getUserInfo ().split (":");
	return DriverManager.getConnection ("jdbc:" + u.getScheme () + "://" + u.getHost () + u.getPath (), up[0], up[1]);
    }

    BufferedImage image = new BufferedImage (100, 100, BufferedImage.TYPE_INT_RGB);
    DRectangle view = new DRectangle (0, 0, 100, 100);
    CoordSystem cs = new CoordSystem (view, view);

    SQLLayerTest () {
	cs.setDimensions (new Dimension (100, 100), image);
    }

    boolean red (double x, double y) {
	Point p = cs.transformPoint (x, y);
	return (image.getRGB (p.x, p.y) & 0xffffff) == 0xff0000;
    }

    @Test
    void pgLayerDrawsTheRowsOverlappingTheBoxFromTheCleanedTable () throws Exception {
	try (Connection conn = connect ("pg.uri", "postgresql://priverel:priverel@localhost/demo")) {
	    Statement st = conn.createStatement ();
	    st.execute ("create temp table pgtest (tuple_id serial, location point, bbox box)");
	    st.execute ("insert into pgtest (location, bbox) values"
			+ " (point(25,50), box(point(25,50),point(25,50))), (point(75,50), box(point(75,50),point(75,50)))");
	    StopRedraw stop = new StopRedraw ();
	    PGSQLLayer layer = new PGSQLLayer (conn, "pg.test", stop);
	    layer.setDrawColor (Color.red);
	    DRectangle left = new DRectangle (0, 0, 50, 100);

	    layer.ReDoLayerAreal (left, null, cs, null);
	    layer.setEnabled (false);
	    layer.ReDoLayerNonAreal (left, null, cs, null);
	    layer.setEnabled (true);
	    stop.requested = true;
	    layer.ReDoLayerNonAreal (left, null, cs, null);
	    assertFalse (red (25, 50), "points drawn in the areal pass, while disabled or stopped");

	    stop.requested = false;
	    layer.ReDoLayerNonAreal (left, null, cs, null);
	    assertTrue (red (25, 50));
	    assertFalse (red (75, 50), "a row outside the box was drawn");
	}
    }

    @Test
    void mysqlLayerDrawsASquareAsASquare () throws Exception {
	try (Connection conn = connect ("mysql.uri", "mysql://priverel:priverel@localhost/priverel")) {
	    Statement st = conn.createStatement ();
	    st.execute ("create temporary table squares (tuple_id int, location polygon)");
	    st.execute ("insert into squares values (1, PolyFromText('POLYGON((10 10,90 10,90 90,10 90,10 10))'))");
	    MySQLLayer layer = new MySQLLayer (conn, "squares", new StopRedraw ());
	    layer.setFillColor (Color.red);

	    layer.ReDoLayerAreal (view, null, cs, null);
	    assertTrue (red (20, 80), "the corner (10,90) of the square is missing");
	}
    }
}
