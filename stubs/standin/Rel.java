package standin;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One relation of the stand-in server, held in memory: its properties, attributes and tuples, as
 * kept in a NAME.asc file (property line, then one tuple a line of braced values). A relation
 * without a file is temporary.
 */
class Rel {
    static final String SPATIAL = " point line rectangle polygon path spoint sline lrectangle spolygon spath ";
    static final String AREAL = " rectangle polygon lrectangle spolygon ";

    String name;
    File file;
    String index;
    boolean changed;
    Map<String, String> props = new LinkedHashMap<> ();
    List<String[]> attrs = new ArrayList<> ();
    List<String[]> tuples = new ArrayList<> ();

    Rel (String name, File file) {
	this.name = name;
	this.file = file;
    }

    /**
     * Reads a relation file: the property line, then the tuples (blank lines skipped).
     */
    static Rel read (File f) throws IOException {
	List<String> lines = Files.readAllLines (f.toPath ());
	Rel r = new Rel (null, f);
	for (String g : groups (lines.get (0))) {
	    String[] kv = g.trim ().split (" ", 2);
	    String v = kv.length > 1 ? kv[1].trim () : "";
	    if (kv[0].equals ("name")) r.name = v;
	    else if (kv[0].equals ("attributes"))
		for (String a : groups (groups (v).get (0))) r.attrs.add (a.trim ().split ("\\s+"));
	    else if (!kv[0].equals ("type")) r.props.put (kv[0], v);
	}
	for (String l : lines.subList (1, lines.size ()))
	    if (!l.isBlank ()) r.tuples.add (tuple (l));
	return r;
    }

    /**
     * The contents of the top-level braced groups of a line: "{a b} {c {d}}" gives "a b" and "c {d}".
     */
    static List<String> groups (String line) {
	List<String> out = new ArrayList<> ();
	int depth = 0, start = 0;
	for (int i = 0; i < line.length (); i++) {
	    char c = line.charAt (i);
	    if (c == '{' && depth++ == 0) start = i + 1;
	    else if (c == '}' && --depth == 0) out.add (line.substring (start, i));
	}
	return out;
    }

    static String[] tuple (String line) {
	return groups (line).stream ().map (String::trim).toArray (String[]::new);
    }

    static String line (String[] t) {
	return "{" + String.join ("} {", t) + "}";
    }

    String attributes () {
	StringBuilder s = new StringBuilder ("{");
	for (String[] a : attrs) s.append (s.length () > 1 ? " {" : "{").append (a[0]).append (' ').append (a[1]).append ('}');
	return s.append ('}').toString ();
    }

    /**
     * Writes the relation to f under the given name with the given properties.
     */
    void write (File f, String relName, Map<String, String> p) throws IOException {
	StringBuilder s = new StringBuilder ("{name " + relName + "} {type relation}");
	p.forEach ((k, v) -> s.append (" {").append (k).append (' ').append (v).append ('}'));
	s.append (" {attributes ").append (attributes ()).append ("}\n");
	for (String[] t : tuples) s.append (line (t)).append ('\n');
	Files.writeString (f.toPath (), s);
    }

    void write () throws IOException {
	write (file, name, props);
	changed = false;
    }

    int col (String attr) {
	for (int i = 0; i < attrs.size (); i++)
	    if (attrs.get (i)[0].equals (attr)) return i;
	return -1;
    }

    String type (String attr) {
	int c = col (attr);
	return c < 0 ? "" : attrs.get (c)[1];
    }

    /**
     * The spatial index attribute: the one set by cni, else the first attribute of a spatial type.
     */
    String spatial () {
	if (index != null) return index;
	for (String[] a : attrs)
	    if (SPATIAL.contains (" " + a[1] + " ")) return a[0];
	return "";
    }

    String world () {
	return props.getOrDefault ("world", "-180.0 -90.0 180.0 90.0");
    }

    Geo geo (int i) {
	return new Geo (tuples.get (i)[col (spatial ())]);
    }

    /**
     * Compares as numbers when both values are numbers, else as text.
     */
    static int compare (String a, String b) {
	try {
	    return Double.compare (Double.parseDouble (a), Double.parseDouble (b));
	} catch (NumberFormatException e) {
	    return a.compareTo (b);
	}
    }

    /**
     * Whether tuple i satisfies a condition `a op "value"` or `a op b`; an empty condition holds for all.
     */
    boolean test (int i, String cond) {
	if (cond.isBlank ()) return true;
	String[] t = tuples.get (i), c = cond.trim ().split (" ", 3);
	String v = c[2].trim ();
	int r = compare (t[col (c[0])], v.startsWith ("\"") ? v.substring (1, v.length () - 1) : t[col (v)]);
	switch (c[1]) {
	case "==": return r == 0;
	case "!=": return r != 0;
	case "<": return r < 0;
	case ">": return r > 0;
	case "<=": return r <= 0;
	case ">=": return r >= 0;
	default: throw new IllegalArgumentException ("operator " + c[1]);
	}
    }

    /**
     * A spatial object as segments (a point is one zero-length segment), with its area when it is
     * areal. Longitude and latitude are taken as planar coordinates.
     */
    static class Geo {
	final List<Point2D> pts = new ArrayList<> ();
	final List<Line2D> segs = new ArrayList<> ();
	Path2D area;

	/** Reads drawable text such as "polygon 0 0 10 0 10 10", braces allowed. */
	Geo (String text) {
	    String[] t = text.replace ('{', ' ').replace ('}', ' ').trim ().split ("\\s+");
	    double[] v = new double[t.length - 1];
	    for (int i = 0; i < v.length; i++) v[i] = Double.parseDouble (t[i + 1]);
	    if (t[0].endsWith ("rectangle")) v = new double[] {v[0], v[1], v[2], v[1], v[2], v[3], v[0], v[3]};
	    for (int i = 0; i + 1 < v.length; i += 2) pts.add (new Point2D.Double (v[i], v[i + 1]));
	    if (AREAL.contains (" " + t[0] + " ")) {
		area = new Path2D.Double ();
		area.moveTo (v[0], v[1]);
		for (int i = 1; i < pts.size (); i++) area.lineTo (pts.get (i).getX (), pts.get (i).getY ());
		area.closePath ();
		pts.add (pts.get (0));
	    }
	    for (int i = 0; i + 1 < pts.size (); i++) segs.add (new Line2D.Double (pts.get (i), pts.get (i + 1)));
	    if (pts.size () == 1) segs.add (new Line2D.Double (pts.get (0), pts.get (0)));
	}

	boolean intersects (Geo o) {
	    for (Line2D s : segs)
		for (Line2D t : o.segs)
		    if (distance (s, t) < 1e-9) return true;
	    return inside (o) || o.inside (this);
	}

	/** Whether this object is areal and holds a vertex of o. */
	private boolean inside (Geo o) {
	    if (area != null)
		for (Point2D p : o.pts)
		    if (area.contains (p)) return true;
	    return false;
	}

	double distance (double x, double y) {
	    if (area != null && area.contains (x, y)) return 0;
	    double d = Double.MAX_VALUE;
	    for (Line2D s : segs) d = Math.min (d, s.ptSegDist (x, y));
	    return d;
	}

	/** Segment distance; intersectsLine is only asked about proper segments, as it holds any two points to meet. */
	static double distance (Line2D s, Line2D t) {
	    if (s.getP1 ().equals (s.getP2 ()) || t.getP1 ().equals (t.getP2 ()) || !s.intersectsLine (t))
		return Math.min (Math.min (s.ptSegDist (t.getP1 ()), s.ptSegDist (t.getP2 ())),
				 Math.min (t.ptSegDist (s.getP1 ()), t.ptSegDist (s.getP2 ())));
	    return 0;
	}
    }
}
