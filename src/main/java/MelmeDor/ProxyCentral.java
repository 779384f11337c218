/*
 * Runs an RMI server that caches spatial relations from a SAND server in a local MySQL or
 * PostgreSQL database and answers window queries from that cache. The first request for a relation
 * builds a SANDTable, which empties its SQL table and tracks the loaded regions in an in-memory
 * RegionNode tree. When a requested rectangle is not covered by the tree, the window is fetched
 * through the CommModule and each item is written by SQLInsert. getWindow then opens a
 * ResultIterator over the vendor's overlap query and returns an integer handle. hasNext, next and
 * close find that iterator in resultSets until close removes it.
 */
package MelmeDor;

import PriveRel.CommModulEncode;
import PriveRel.CommModule;
import PriveRel.DLine;
import PriveRel.DPoint;
import PriveRel.DPolygon;
import PriveRel.DRectangle;
import PriveRel.Drawable;
import PriveRel.InsertBatch;
import PriveRel.Relation;
import PriveRel.SQLAccess.MySQLSpatial;
import PriveRel.SQLAccess.PGSQLSpatial;
import PriveRel.SQLAccess.SQLSpatial;
import PriveRel.StatusMessage;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.postgresql.geometric.PGbox;
import org.postgresql.geometric.PGlseg;
import org.postgresql.geometric.PGpoint;
import org.postgresql.geometric.PGpolygon;

public
class ProxyCentral
extends UnicastRemoteObject
implements RemoteGetWindow
{

    /**
     * Maps each relation name to its SANDTable; loadWindow and getWindow fill it on first use.
     */
    Hashtable		serverTables;

    /**
     * The single JDBC connection used by every table, insert and iterator.
     */
    Connection conn;
    CommModule sandcomm;

    /**
     * Chosen in the constructor from the vendor name; it builds the overlap query and makes
     * SQLInsert pick its MySQL or PostgreSQL form.
     */
    SQLSpatial	sqlhandler;


    /**
     * Next handle to give out; it only grows, so closed handles are never reused.
     */
    int		resultCounter;
    /**
     * Maps each Integer handle to its open ResultIterator.
     */
    Hashtable	resultSets;


    /**
     * Iterates over the rows of one overlap query and turns each row's loc column into a Drawable
     * object.
     */
    class
    ResultIterator
    implements Iterator
    {
	ResultSet rs;
	Statement stmt;

	/**
	 * Fields are nulled first, so an empty table (null query) or an SQL error leaves an iterator
	 * whose hasNext is false and whose next returns null.
	 */
	ResultIterator(String relname, DRectangle box)
	{
	    rs = null;
	    stmt = null;
	    try {
		String fullsql;

		// Only underscores, letters and digits of the relation name are kept before it goes into
		// the SQL text.
		fullsql =
		    sqlhandler.searchOverlap(
			    conn,
			    relname.replaceAll("[^_a-zA-Z0-9]",""),
			    box);

		if (fullsql==null) return;
			    
		stmt = conn.createStatement();
		System.err.println(fullsql);
		rs = stmt.executeQuery(fullsql);
	    } catch (SQLException e) {
		System.err.println("SQL Error: " + e.toString());
		Thread.dumpStack();
	    }
	}

	/**
	 * True before the first row or on any row but the last. Tracing two rows: before first gives
	 * true, on row 1 gives true, on row 2 (last) gives false. isBeforeFirst is false for a result
	 * set with no rows, so an empty result ends at once.
	 */
	public boolean
	hasNext()
	{
	    try {
		if (stmt != null && rs != null
			&& (rs.isBeforeFirst() || (rs.getRow() != 0 && !rs.isLast()))) {
		    return true;
		}
		else return false;
	    } catch (SQLException e) { return false; }
	}

	/**
	 * Each call advances the cursor one row and returns null once rows run out or the geometry
	 * type is not handled.
	 */
	public Object
	next()
	{
	    try {
		if (stmt == null) return null;
		if (rs == null) return null;
		if (rs.next()) {
		    // PostgreSQL yields driver geometric objects here, while MySQL's query yields a
		    // well-known-text string.
		    Object obj = rs.getObject("loc");
		    if (obj instanceof PGpoint) {
			PGpoint p = (PGpoint)obj;
			return new DPoint(p.x, p.y);
		    }
		    else if  (obj instanceof PGlseg) {
			PGlseg l = (PGlseg)obj;
			return new DLine(l.point[0].x,l.point[0].y,l.point[1].x,l.point[1].y);
		    }
		    else if  (obj instanceof PGpolygon) {
			int i;
			PGpolygon p = (PGpolygon)obj;
			Vector vertexlist = new Vector();

			for (i=0; i< p.points.length;  i++) {
			    vertexlist.addElement(new DPoint(p.points[i].x, p.points[i].y));
			}

			return new DPolygon(vertexlist);
		    }
		    else if (obj instanceof String) {
			// MySQL's well-known text; the polygon's ring repeats its first vertex
			String wkt = ((String)obj).toLowerCase();
			// The part after the last comma is the repeated closing vertex, so cutting there drops
			// it: "polygon((0 0,0 1,1 1,0 0))" becomes "polygon((0 0,0 1,1 1".
			if (wkt.startsWith("polygon")) wkt = wkt.substring(0, wkt.lastIndexOf(','));
			// Renames linestring to line and turns brackets and commas into spaces; the string
			// above becomes "polygon  0 0 0 1 1 1" before parsing.
			return Drawable.parseDrawable(
				wkt.replace("linestring", "line").replaceAll("[(),]", " "));
		    }
		    else {
			// unsupported geometry type
			return null;
		    }
		}
		else return null;
	    } catch (SQLException e) {
		System.err.println("SQL Error: " + e.toString());
		Thread.dumpStack();
		return null;
	    }
	}

	public void
	remove()
	{
	    // UNIMPLEMENTED
	}

	/**
	 * Closing the statement also closes its result set under JDBC; the handle map entry is removed
	 * by the outer close.
	 */
	public void
	close()
	{
	    if (stmt != null) {
		try {
		    stmt.close();
		    stmt = null;
		} catch (SQLException e) { }
	    }
	}
    }




    /**
     * Pairs a remote SAND relation with a tree of the rectangles already copied into its SQL
     * table.
     */
    class
    SANDTable
    {
	Relation	rel;
	RegionNode	root;

	/**
	 * The tree starts empty while the SQL table is cleared, so the two agree that nothing is
	 * loaded yet.
	 */
	SANDTable(String relname)
	{
	    rel = new Relation(sandcomm, relname);
	    DRectangle world = rel.getWorld();

	    // Depth, Leaf, and Dual do not matter for in-memory tree
	    root = new RegionNode(null, world, 0, -1, 0, true);

	    // Clean the table
	    try {
	    Statement st = conn.createStatement();
	    st.execute("delete from " + relname.replaceAll("[^_a-zA-Z0-9]",""));
	    st.close();
	    } catch (SQLException e) {
		System.err.println("SANDTable: " + e.toString());
	    }
	}

	/**
	 * Asks the tree whether every part of the box has already been loaded.
	 */
	boolean
	isAvailableLocally(DRectangle box)
	{
	    System.err.println("Testing: " + rel.getName() + " " + box.toString());

	    boolean covered;

	    covered = root.isCovered(box, 0);

	    if (covered) {
		System.err.println("Covered");
	    } else {
		System.err.println("Not covered");
	    }

	    return covered;
	}


	/**
	 * Loads the whole box again even if parts of it were already stored.
	 */
	void
	fetch_from_sand_and_store_in_sql(DRectangle box)
	{
	    System.err.println("Inserting: " + rel.getName() + " " + box.toString());
	    // The tree is marked before the fetch runs.
	    RegionNode.insert(root, box, 1, 0);
	    // Each item streamed back for the window is passed to SQLInsert.insertItem, one row per
	    // item.
	    sandcomm.getWindow(rel, "{" + box.toASCII() + "}", new SQLInsert(rel.getName()));
	}

    }


    /**
     * Receives the items of one window fetch and inserts each into the named SQL table.
     */
    class
    SQLInsert
    implements InsertBatch
    {
	String name;

	SQLInsert(String tableName)
	{
	    // The same character filter as the query side, so inserts and queries reach the same table
	    // name.
	    name = tableName.replaceAll("[^_a-zA-Z0-9]","");
	}

	public void reportStart() {};
	/**
	 * Parses one item and builds an insert that matches the vendor and geometry kind; kinds that
	 * are not handled are logged and skipped.
	 */
	public void insertItem(String transform_data)
	{
	    PreparedStatement     updateSQL;
	    Drawable d = Drawable.parseDrawable(transform_data);
	    updateSQL = null;
	    try {
	    // The MySQL path stores only location from text; the PostgreSQL branches below also fill
	    // the bbox column that PGSQLSpatial's overlap query tests.
	    String wkt = sqlhandler instanceof MySQLSpatial ? wellKnownText(d) : null;
	    if (wkt != null) {
		updateSQL = conn.prepareStatement(
				"insert into " + name +
				" (location)" +
				" values" +
				" (GeomFromText(?))");
		updateSQL.setString(1, wkt);
	    }
	    else if (d instanceof DPoint) {
		// A point's bounding box is the degenerate box from the point to itself.
		PGpoint p = new PGpoint(((DPoint)d).x, ((DPoint)d).y);
		PGbox   b = new PGbox(p, p);

		updateSQL = conn.prepareStatement(
				"insert into " + name +
                                " (location, bbox)" +
                                " values" +
				" (?,?)");
		updateSQL.setObject(1, p);
		updateSQL.setObject(2, b);
	    }
	    else if (d instanceof DLine) {
		PGpoint p1 = new PGpoint(((DLine)d).p1.x, ((DLine)d).p1.y);
		PGpoint p2 = new PGpoint(((DLine)d).p2.x, ((DLine)d).p2.y);
		// The segment's two endpoints serve as opposite box corners.
		PGbox   b = new PGbox(p1, p2);
		PGlseg   s = new PGlseg(p1,p2);

		updateSQL = conn.prepareStatement(
				"insert into " + name +
                                " (location, bbox)" +
                                " values" +
				" (?,?)");
		updateSQL.setObject(1, s);
		updateSQL.setObject(2, b);
	    }
            else if (d instanceof DPolygon) {
		DPolygon p = (DPolygon)d;
		DRectangle b = p.bbox();
		PGpoint[] points = new PGpoint[p.Size()];
		int i;

		for (i=0; i<p.Size(); i++) {
		    points[i] = new PGpoint(p.vertex(i).x, p.vertex(i).y);
		}

		PGpolygon pg = new PGpolygon(points);

                updateSQL = conn.prepareStatement(
                                "insert into " + name +
                                " (location, bbox)" +
                                " values" +
                                " (?,?)");
                updateSQL.setObject(1,
			pg);
                // The box corners come from the polygon's bounding rectangle: x=1, y=2, width=3,
                // height=4 gives (1,2) and (4,6).
                updateSQL.setObject(2,
			new PGbox(b.x, b.y, b.x+b.width, b.y+b.height));
            }
	    else {
		System.err.println("SQLInsert: Unknown object");
	    }

            if (updateSQL != null) {
                updateSQL.execute();
            }
	    } catch (SQLException e) {
		System.err.println("SQL Error: " + e.toString());
		Thread.dumpStack();
	    } finally {
		// The statement is closed whether the insert succeeded or threw.
		try {
		    if (updateSQL != null) updateSQL.close();
		} catch (SQLException e) { }
	    }
	}
	public void reportEnd() {};

	// d as MySQL's GeomFromText reads it, null for the kinds the tables don't hold
	String
	wellKnownText(Drawable d)
	{
	    // A point becomes "POINT(x y)" and a line becomes "LINESTRING(x1 y1,x2 y2)".
	    if (d instanceof DPoint) {
		return "POINT(" + ((DPoint)d).x + " " + ((DPoint)d).y + ")";
	    }
	    else if (d instanceof DLine) {
		DLine l = (DLine)d;
		return "LINESTRING(" + l.p1.x + " " + l.p1.y + "," + l.p2.x + " " + l.p2.y + ")";
	    }
	    else if (d instanceof DPolygon) {
		DPolygon p = (DPolygon)d;
		String ring = "";
		int i;

		// the ring ends at its first vertex
		for (i=0; i<=p.Size(); i++) {
		    // The loop runs Size()+1 times, and the modulo wraps the last index to vertex 0. A
		    // triangle therefore emits vertices 0,1,2,0.
		    DPoint v = p.vertex(i % p.Size());
		    ring += (i > 0 ? "," : "") + v.x + " " + v.y;
		}
		return "POLYGON((" + ring + "))";
	    }
	    return null;
	}
    }


    class
    DumpStatusMessage
    implements StatusMessage
    {
	public void
	setText(String str)
	{
	    System.err.println(str);
	}
    }


    /**
     * Loads the driver and connects for "mysql" or "postgresql", and ends the process on any other
     * vendor or on a driver or connection failure.
     */
    public
    ProxyCentral(String back, String host, String db, String user, String pw)
	throws IOException, RemoteException
    {
	resultSets = new Hashtable();
	serverTables = new Hashtable();
	resultCounter = 0;

	// Status messages from SAND communication are printed to standard error.
	sandcomm = new CommModulEncode(new DumpStatusMessage());
	sandcomm.chooseCatalogEntry(db, true);

	try {
	    if (back.equals("mysql")) {
		// Load the driver
		Class.forName("com.mysql.jdbc.Driver").newInstance();
	    }
	    else if (back.equals("postgresql")) {
		Class.forName("org.postgresql.Driver").newInstance();
	    }
	    else {
		System.err.println("Unsupported SQL vendor: " + back);
		System.exit(1);
	    }
	} catch (Exception e) {
	    System.err.println("Class.forName: " + e.toString());
	    System.exit(1);
	}

	try {
	    if (back.equals("mysql")) {
		conn = DriverManager.getConnection(
			"jdbc:mysql://" + host + "/" + db +
			"?user=" + user + "&password=" + pw);
	    }
	    else if (back.equals("postgresql")) {
		conn = DriverManager.getConnection(
			"jdbc:postgresql://" + host + "/" + db,
			user, pw);
	    }
	    else {
		System.err.println("Unsupported SQL vendor: " + back);
		return;
	    }
	} catch (SQLException e) {
	    System.out.println("SQLException: " + e.getMessage());
	    System.out.println("SQLState: " + e.getSQLState());
	    System.out.println("VendorError: " + e.getErrorCode());
	    System.exit(1);
	    return;
	}

	// Any vendor that got this far is either mysql or postgresql, so the else branch means
	// postgresql.
	if (back.equals("mysql")) {
	    sqlhandler = new MySQLSpatial();
	}
	else {
	    sqlhandler = new PGSQLSpatial();
	}
    }


    public static void
    main( String args[] )
    {
	if (args.length > 0) {
	    String vendor, host, db, user, pw;
	    URI sqluri;

	    try {
		sqluri = new URI(args[0]);
		vendor = sqluri.getScheme();

		String userInfo = sqluri.getUserInfo();
		// The user name ends at the first colon and the rest is the password. A missing user part
		// (null) or a missing colon (index -1) throws, and that exception is caught below.
		int colon = userInfo.indexOf(':');
		user = userInfo.substring(0, colon);
		pw = userInfo.substring(colon+1);
		host = sqluri.getHost();
		db = sqluri.getPath();
		// A path of "/maps" becomes "maps", which names both the database and the registry
		// binding.
		db = db.replaceAll("[^_a-zA-Z0-9]","");
	    } catch (URISyntaxException | NullPointerException | StringIndexOutOfBoundsException e) {
		System.err.println("Malformed proxy URI, quitting; " + e.toString());
		return;
	    }

	    try {
		ProxyCentral rw;
		rw = new ProxyCentral(vendor, host, db, user, pw);
		// Replaces any earlier binding under the same name on the local registry.
		Naming.rebind("//localhost/" + db, rw);
		System.out.println("MelmeDor for " + db + " bound in registry");
	    } catch (Exception e) {
		System.out.println("ProxyCentral err: " + e.getMessage());
		e.printStackTrace();
	    }
	}
	else {
	    System.err.println("provide URI of SQL server");
	    System.err.println("run one instance of this proxy for each SQL DB you want to handle");
	    System.err.println("database must already exist but its tables will be emptied");
	    return;
	}
    }


    /**
     * Returns false for a relation that no window call has loaded yet.
     */
    public boolean
    isAreal(String relname)
    {
	SANDTable table = (SANDTable)serverTables.get(relname);
	if (table != null) {
	    return table.rel.isAreal();
	}
	return false;
    }

    /**
     * Synchronized like getWindow, so table creation, the coverage check and the fetch do not
     * interleave across RMI calls.
     */
    public synchronized void
    loadWindow(String relname, DRectangle box)
    {
	if (!serverTables.containsKey(relname)) {
	    serverTables.put(relname, new SANDTable(relname));
	}

	SANDTable table = (SANDTable)serverTables.get(relname);

	// DO NOT load available data
	if (!table.isAvailableLocally(box)) {
	    // LOAD unavailable data (from SAND, to DB, to table)
	    table.fetch_from_sand_and_store_in_sql(box);
	}
    }

    /**
     * Loads the box if it is not covered, then opens a query over it and returns a handle for
     * hasNext, next and close.
     */
    public synchronized int
    getWindow(String relname, DRectangle box)
    {
	if (!serverTables.containsKey(relname)) {
	    serverTables.put(relname, new SANDTable(relname));
	}
	SANDTable table = (SANDTable)serverTables.get(relname);

	// DO NOT load available data
	if (!table.isAvailableLocally(box)) {
	    // LOAD unavailable data (from SAND, to DB, to table)
	    table.fetch_from_sand_and_store_in_sql(box);
	}

	 // Create an incremental query, and return a handle back

	int id = resultCounter++;
	// The iterator runs its query now, after the load, so rows inserted by the fetch above are
	// included.
	resultSets.put(new Integer(id), new ResultIterator(relname, box));
	return id;
    }


    /**
     * An unknown or already closed handle finds no iterator, so this call and next and close throw
     * NullPointerException.
     */
    public boolean
    hasNext(int handle)
	throws RemoteException
    {
	return ((ResultIterator)resultSets.get(new Integer(handle))).hasNext();
    }

    public Object
    next(int handle)
	throws RemoteException
    {
	return ((ResultIterator)resultSets.get(new Integer(handle))).next();
    }

    public void
    close(int handle)
	throws RemoteException
    {
	((ResultIterator)resultSets.get(new Integer(handle))).close();
	// After removal the handle is gone for good, because the counter never hands it out again.
	resultSets.remove(new Integer(handle));
    }
}
