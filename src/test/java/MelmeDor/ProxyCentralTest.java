package MelmeDor;

import PriveRel.DPoint;
import PriveRel.DRectangle;
import PriveRel.Drawable;
import PriveRel.StandIn;

import java.net.URI;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The proxy as started: against the spatial server stand-in and the
 * PostgreSQL database named by the property pg.uri (or PG_URI), in the proxy's
 * URI form, which holds the tables of src/main/sql/proxy.sql.
 */
class ProxyCentralTest {

    static String uri = System.getProperty ("pg.uri", System.getenv ().getOrDefault ("PG_URI", "postgresql://priverel:priverel@localhost/demo"));

    /** The locations stored in table, as PostgreSQL writes them, in order. */
    static List<String> rows (Connection conn, String table) throws Exception {
	List<String> l = new ArrayList<> ();
	ResultSet rs = conn.createStatement ().executeQuery ("select location::text from " + table + " order by 1");
	while (rs.next ()) l.add (rs.getString (1));
	return l;
    }

    @Test
    void loadsEachWindowIntoSqlOnceAndReadsItBack () throws Exception {
	StandIn.start ();
	StandIn.registry ();
	ProxyCentral.main (new String[] {uri});
	RemoteGetWindow rgw = (RemoteGetWindow) Naming.lookup ("//localhost/demo");
	URI u = new URI (uri);
	String[] up = u.getUserInfo ().split (":");
	try (Connection conn = DriverManager.getConnection ("jdbc:postgresql://" + u.getHost () + u.getPath (), up[0], up[1])) {
	    DRectangle box = new DRectangle (10, 10, 30, 30);
	    rgw.loadWindow ("towns", box);
	    rgw.loadWindow ("roads", box);
	    assertEquals (List.of ("(20,20)", "(30,35)"), rows (conn, "towns"));
	    assertEquals (List.of ("[(0,25),(100,25)]", "[(25,0),(25,100)]"), rows (conn, "roads"));

	    rgw.loadWindow ("towns", new DRectangle (12, 12, 25, 20));
	    assertEquals (2, rows (conn, "towns").size (), "a covered window was fetched again");

	    Set<String> seen = new TreeSet<> ();
	    int h = rgw.getWindow ("towns", box);
	    while (rgw.hasNext (h)) {
		DPoint p = (DPoint) rgw.next (h);
		seen.add (p.x + " " + p.y);
	    }
	    rgw.close (h);
	    assertEquals (Set.of ("20.0 20.0", "30.0 35.0"), seen);
	    assertFalse (rgw.isAreal ("towns"));

	    h = rgw.getWindow ("towns", new DRectangle (0, 0, 5, 5));
	    assertFalse (rgw.hasNext (h), "an empty window has a next object");
	    rgw.close (h);
	}
    }

    @Test
    void mysqlBackendStoresTheWindowAndReadsItBack () throws Exception {
	StandIn.start ();
	StandIn.registry ();
	try (Connection conn = DriverManager.getConnection ("jdbc:mysql://localhost/demo", "priverel", "priverel")) {
	    conn.createStatement ().execute ("create table if not exists demo (tuple_id int auto_increment primary key, location geometry not null)");
	}
	ProxyCentral.main (new String[] {"mysql://priverel:priverel@localhost/demo"});
	RemoteGetWindow rgw = (RemoteGetWindow) Naming.lookup ("//localhost/demo");
	Set<String> seen = new TreeSet<> ();
	for (String rel : new String[] {"towns", "roads", "demo"}) {
	    int h = rgw.getWindow (rel, new DRectangle (10, 10, 30, 30));
	    while (rgw.hasNext (h)) seen.add (((Drawable) rgw.next (h)).toASCII ());
	    rgw.close (h);
	}
	assertEquals (Set.of ("point 20.0 20.0 ", "point 30.0 35.0 ", "line 0.0 25.0 100.0 25.0 ", "line 25.0 0.0 25.0 100.0 ",
		"polygon 5.0 5.0 45.0 5.0 45.0 45.0 5.0 45.0 "), seen);
    }
}
