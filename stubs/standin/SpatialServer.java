package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * A stand-in for the spatial database server that the browser talks to (through CommModulEncode),
 * which can't be had here. It keeps relations as files: DATA_FOLDER/catalog lists `ENTRY FOLDER`
 * lines, and each relation is a NAME.asc file in such a folder. It answers the client's commands
 * on that data, one thread a connection.
 * Start: java standin.SpatialServer DATA_FOLDER [PORT] (port 2541 by default).
 */
public class SpatialServer {
    final File data;
    /** Relations read from files or made by cnr, by canonical file path. */
    final Map<String, Rel> cache = new HashMap<> ();
    /** Temporary relations (made by crr) by name. */
    final Map<String, Rel> temps = new HashMap<> ();
    /** Pending uploads: the file awaited in the data folder, and the relation file it becomes. */
    final Map<String, File> uploads = new HashMap<> ();

    SpatialServer (File data) {
	this.data = data;
    }

    public static void main (String[] args) throws IOException {
	SpatialServer server = new SpatialServer (new File (args[0]));
	try (ServerSocket ss = new ServerSocket (args.length > 1 ? Integer.parseInt (args[1]) : 2541)) {
	    while (true) {
		Socket s = ss.accept ();
		new Thread (server.new Session (s)).start ();
	    }
	}
    }

    /** A folder given relative to the data folder, or absolute. */
    File dir (String path) {
	File f = new File (path);
	return f.isAbsolute () ? f : new File (data, path);
    }

    static String base (File f) {
	return f.getName ().replaceFirst ("\\.asc$", "");
    }

    /** The relation kept in file f (read on first use), or null when there is none. */
    Rel load (File f) throws IOException {
	String key = f.getCanonicalPath ();
	Rel r = cache.get (key);
	if (r == null && f.isFile ()) {
	    cache.put (key, r = Rel.read (f));
	    r.name = base (f);
	}
	return r;
    }

    List<String> catalog () throws IOException {
	List<String> l = new ArrayList<> ();
	for (String s : Files.readAllLines (new File (data, "catalog").toPath ()))
	    if (!s.isBlank ()) l.add (s.trim ());
	return l;
    }

    void catalog (List<String> lines) throws IOException {
	Files.write (new File (data, "catalog").toPath (), lines);
    }

    static boolean entry (String line, String name) {
	return line.split (" ", 2)[0].equals (name);
    }

    /** Moves each awaited upload that has arrived in the data folder to its relation file, named as asked. */
    void arrivals () throws IOException {
	for (Iterator<Map.Entry<String, File>> it = uploads.entrySet ().iterator (); it.hasNext (); ) {
	    Map.Entry<String, File> e = it.next ();
	    File f = new File (data, e.getKey ());
	    if (!f.isFile ()) continue;
	    it.remove ();
	    Rel r = Rel.read (f);
	    r.write (e.getValue (), base (e.getValue ()), r.props);
	    f.delete ();
	}
    }

    /** The fields of a command's arguments split on single spaces, the last taking the rest; missing ones empty. */
    static String[] args (String rest, int n) {
	String[] s = Arrays.copyOf (rest.split (" ", n), n);
	Arrays.setAll (s, i -> s[i] == null ? "" : s[i]);
	return s;
    }

    /** Records each ended by a zero byte, as the client's stream readers split them. */
    static byte[] records (List<String> recs) {
	ByteArrayOutputStream b = new ByteArrayOutputStream ();
	for (String r : recs) {
	    b.writeBytes (r.getBytes ());
	    b.write (0);
	}
	return b.toByteArray ();
    }

    /** The indices of r's tuples whose object meets the window (drawable text). */
    static List<Integer> inWindow (Rel r, String window) {
	Rel.Geo w = new Rel.Geo (window);
	List<Integer> l = new ArrayList<> ();
	for (int i = 0; i < r.tuples.size (); i++)
	    if (r.geo (i).intersects (w)) l.add (i);
	return l;
    }

    /** A relation seen through a handle: its current tuple and browse list. */
    static class View {
	final Rel rel;
	int cur = -1, pos;
	List<Integer> browse;

	View (Rel rel) {
	    this.rel = rel;
	}

	String[] current () {
	    return rel.tuples.get (cur);
	}
    }

    /** An open join: its pairs of (left, right) tuple positions and the current one. */
    static class Join {
	List<int[]> pairs;
	int pos;
    }

    /** One connection: its current folder, handles and joins. */
    class Session implements Runnable {
	final Socket socket;
	File cur = data;
	final Map<String, View> handles = new HashMap<> ();
	final Map<String, Join> joins = new HashMap<> ();
	int count;

	Session (Socket socket) {
	    this.socket = socket;
	}

	public void run () {
	    try (Socket s = socket) {
		BufferedReader in = new BufferedReader (new InputStreamReader (s.getInputStream ()));
		OutputStream out = s.getOutputStream ();
		String line;
		while ((line = in.readLine ()) != null) {
		    line = line.stripTrailing ();
		    String cmd = line.split (" ", 2)[0], rest = line.length () > cmd.length () ? line.substring (cmd.length () + 1) : "";
		    boolean stream = cmd.startsWith ("ggb") || " gwn flt gfr gid ".contains (" " + cmd + " ");
		    Object reply;
		    synchronized (SpatialServer.this) {
			try {
			    arrivals ();
			} catch (Exception e) {
			    System.err.println ("SpatialServer: upload failed. " + e);
			}
			try {
			    reply = command (cmd, rest);
			} catch (Exception e) {
			    reply = stream ? new byte[0] : "error";
			}
		    }
		    if (stream) {
			Deflater d = new Deflater ();
			DeflaterOutputStream z = new DeflaterOutputStream (out, d);
			z.write ((byte[]) reply);
			z.finish ();
			d.end ();
		    } else
			out.write ((reply + "\n").getBytes ());
		    out.flush ();
		    if (cmd.equals ("ext")) break;
		}
	    } catch (IOException e) {
	    }
	}

	/** A relation of the current folder by name, or a temporary one; null when there is none. */
	Rel find (String name) throws IOException {
	    return name.startsWith (".") ? temps.get (name) : load (new File (cur, name + ".asc"));
	}

	/** The relation of a handle, of a name, or of NAME.ATTR (its spatial index); null when there is none. */
	Rel rel (String t) throws IOException {
	    View v = handles.get (t);
	    if (v != null) return v.rel;
	    for (String n = t; ; n = n.substring (0, n.lastIndexOf ('.'))) {
		Rel r = find (n);
		if (r != null || n.lastIndexOf ('.') <= 0) return r;
	    }
	}

	View view (String t) throws IOException {
	    View v = handles.get (t);
	    return v != null ? v : new View (rel (t));
	}

	String prop (String t, String key, String absent) throws IOException {
	    return rel (t).props.getOrDefault (key, absent);
	}

	/** Answers one command: a String is sent as a line, a byte[] as a zlib stream. */
	Object command (String cmd, String rest) throws IOException {
	    if (cmd.startsWith ("ggb")) return group (cmd.substring (3), args (rest, 4));
	    String[] a = args (rest, 2);
	    switch (cmd) {
	    case "ssc": return "ok";
	    case "ext": return "bye";
	    case "gcl": return catalog ().stream ().map (l -> l.split (" ", 2)[0]).collect (Collectors.joining (" "));
	    case "grl": return relations ();
	    case "cce":
		for (String l : catalog ())
		    if (entry (l, a[0])) {
			if (a[1].equals ("true")) cur = dir (l.split (" ", 2)[1].trim ());
			return a[0];
		    }
		return "";
	    case "iic": {
		List<String> c = catalog ();
		c.removeIf (l -> entry (l, a[0]));
		c.add (rest);
		catalog (c);
		return "true";
	    }
	    case "rfc": {
		List<String> c = catalog ();
		boolean had = c.removeIf (l -> entry (l, rest));
		catalog (c);
		return "" + had;
	    }
	    case "cdd":
		if (!dir (rest).isDirectory ()) return "No such folder: " + rest;
		cur = dir (rest);
		return "";
	    case "cfe":
		try {
		    return find (rest) == null ? "" : "exists";
		} catch (IOException e) {
		    return "error";
		}
	    case "cnr": {
		String[] w = rest.split (" ");
		Rel r = new Rel (w[0], new File (cur, w[0] + ".asc"));
		for (int i = 1; i + 1 < w.length; i += 2) r.attrs.add (new String[] {w[i], w[i + 1]});
		r.changed = true;
		cache.put (r.file.getCanonicalPath (), r);
		return "";
	    }
	    case "cni": {
		String[] w = rest.split (" ");
		Rel r = find (w[1]);
		r.index = w[2];
		r.props.put ("world", w[3] + " " + w[4] + " " + w[5] + " " + w[6]);
		r.changed = true;
		return "";
	    }
	    case "otb": {
		Rel r = rel (rest);
		if (r == null) return "";
		String h = "h" + ++count;
		handles.put (h, new View (r));
		return h;
	    }
	    case "cls": {
		View v = handles.remove (rest);
		if (v != null && v.rel.changed && v.rel.file != null) v.rel.write ();
		return "";
	    }
	    case "gat": return rel (rest).attrs.stream ().map (x -> x[0]).collect (Collectors.joining (" "));
	    case "gta": return rel (rest).attributes ();
	    case "gsi": return rel (a[0]).spatial ();
	    case "gst": return rel (a[0]).type (a[1]);
	    case "gwr": return "rectangle " + rel (rest).world ();
	    case "glc": return prop (rest, "linecolor", "");
	    case "gfc": return prop (rest, "fillcolor", "");
	    case "glw": return prop (rest, "linewidth", "1");
	    case "gun": return prop (rest, "unit", "");
	    case "gon": return prop (rest, "objectname", "");
	    case "gsn": return prop (rest, "objectsname", "");
	    case "gad": return prop (rest, "autodisplay", "");
	    case "gib": {
		Rel r = rel (rest);
		return r.spatial ().isEmpty () ? "" : r.name + "." + r.spatial ();
	    }
	    case "gwn": {
		Rel r = rel (a[0]);
		List<String> l = new ArrayList<> ();
		for (int i : inWindow (r, a[1])) l.add (r.tuples.get (i)[r.col (r.spatial ())]);
		return records (l);
	    }
	    case "gws": return "" + inWindow (rel (a[0]), a[1]).size ();
	    case "flt": {
		Rel r = rel (a[0]);
		int c = r.col (a[1]);
		return records (r.tuples.stream ().map (t -> t[c]).collect (Collectors.toList ()));
	    }
	    case "gfr": return records (rel (rest).tuples.stream ().map (Rel::line).collect (Collectors.toList ()));
	    case "itr": {
		Rel r = rel (a[0]);
		r.tuples.add (Rel.tuple (args (rest, 3)[2]));
		r.changed = true;
		return "";
	    }
	    case "crr": {
		Rel s = rel (a[1]), r = new Rel (a[0], null);
		r.attrs.addAll (s.attrs);
		r.index = s.index;
		if (s.props.containsKey ("world")) r.props.put ("world", s.world ());
		temps.put (a[0], r);
		return "";
	    }
	    case "fbq": return fill (args (rest, 3));
	    case "scg": {
		String[] w = args (rest, 3);
		Rel r = rel (w[0]);
		File f = new File (cur, w[2] + ".asc");
		if (f.exists () || cache.containsKey (f.getCanonicalPath ())) return "0";
		try {
		    r.write (f, base (f), Map.of ("world", r.world ()));
		} catch (IOException e) {
		    return "0";
		}
		return "1";
	    }
	    case "drp": {
		Rel r = rel (rest);
		if (r == null) return "No such relation: " + rest;
		if (r.file == null) temps.remove (r.name);
		else {
		    cache.remove (r.file.getCanonicalPath ());
		    if (r.file.exists () && !r.file.delete ()) return "Cannot delete " + r.file;
		}
		return "";
	    }
	    case "gle": return "" + rel (rest).tuples.size ();
	    case "fst": {
		String[] w = args (rest, 3);
		View v = view (w[0]);
		browse (v, w[1], w[2]);
		return "" + v.browse.size ();
	    }
	    case "nxt": {
		String[] w = args (rest, 4);
		View v = view (w[0]);
		if (v.browse == null) browse (v, w[1], w[3]);
		else v.pos++;
		if (v.pos >= v.browse.size ()) return "0";
		v.cur = v.browse.get (v.pos);
		return "" + (v.browse.size () - v.pos);
	    }
	    case "gav": {
		View v = view (a[0]);
		return v.current ()[v.rel.col (a[1])];
	    }
	    case "nea": return nearest (rest.split (" "));
	    case "ojn": {
		if (!args (rest, 3)[2].equals ("intersects")) return "";
		String j = "j" + ++count;
		joins.put (j, new Join ());
		return j;
	    }
	    case "jfs": return join (args (rest, 3), true);
	    case "jnx": return join (args (rest, 3), false);
	    case "jtd": {
		Join j = joins.get (rest);
		int[] p = j.pairs.get (j.pos);
		return p[0] + " " + p[1];
	    }
	    case "cjn":
		joins.remove (rest);
		return "";
	    case "gid": {
		File f = new File (new File (data, "images"), a[0]);
		return f.isFile () ? Files.readAllBytes (f.toPath ()) : new byte[0];
	    }
	    case "urr": {
		File d = dir (a[1]), f = new File (d, a[0] + ".asc");
		if (!d.isDirectory () || load (f) != null) return "";
		uploads.put (a[0] + ".upload", f);
		return a[0] + ".upload";
	    }
	    case "urf":
		uploads.remove (rest);
		new File (data, rest).delete ();
		return "";
	    default: return "error";
	    }
	}

	/** The relations of the current folder: its files and those made by cnr, sorted. */
	String relations () throws IOException {
	    TreeSet<String> names = new TreeSet<> ();
	    for (File f : cur.listFiles ((d, n) -> n.endsWith (".asc"))) names.add (base (f));
	    String here = cur.getCanonicalPath ();
	    for (Rel r : cache.values ())
		if (r.file.getParentFile ().getCanonicalPath ().equals (here)) names.add (r.name);
	    return String.join (" ", names);
	}

	/** fbq DEST SRC WINDOW COND: appends SRC's tuples in the window that satisfy COND to DEST. */
	String fill (String[] a) throws IOException {
	    Rel d = rel (a[0]), s = rel (a[1]);
	    String t = a[2];
	    int e = t.startsWith ("{") ? t.indexOf ('}') + 1 : t.indexOf (' ');
	    if (e <= 0) e = t.length ();
	    int n = 0;
	    for (int i : inWindow (s, t.substring (0, e)))
		if (s.test (i, t.substring (e))) {
		    d.tuples.add (s.tuples.get (i));
		    n++;
		}
	    d.changed |= n > 0;
	    return "" + n;
	}

	/** Makes v's browse list: the tuples satisfying cond, ordered by attribute type (stored order if none). */
	void browse (View v, String type, String cond) {
	    Rel r = v.rel;
	    int c = r.col (type);
	    v.browse = new ArrayList<> ();
	    for (int i = 0; i < r.tuples.size (); i++)
		if (r.test (i, cond)) v.browse.add (i);
	    if (c >= 0) v.browse.sort ((i, k) -> Rel.compare (r.tuples.get (i)[c], r.tuples.get (k)[c]));
	    v.pos = 0;
	    v.cur = v.browse.isEmpty () ? -1 : v.browse.get (0);
	}

	/**
	 * ggbTYPE T WHAT SIDX COND: WHAT's values of the tuples satisfying COND that share the current
	 * tuple's value of TYPE; just the current tuple's when TYPE names no attribute.
	 */
	byte[] group (String type, String[] a) throws IOException {
	    View v = view (a[0]);
	    Rel r = v.rel;
	    int c = r.col (type), w = r.col (a[1]);
	    String[] cur = v.current ();
	    List<String> l = new ArrayList<> ();
	    for (int i = 0; i < r.tuples.size (); i++) {
		String[] t = r.tuples.get (i);
		if (c < 0 ? i == v.cur : r.test (i, a[3]) && Rel.compare (t[c], cur[c]) == 0) l.add (t[w]);
	    }
	    return records (l);
	}

	/** nea SPATIALT T X Y: the tuple nearest (X,Y) becomes current. */
	String nearest (String[] a) throws IOException {
	    View v = view (a[1]), s = handles.get (a[0]);
	    double x = Double.parseDouble (a[2]), y = Double.parseDouble (a[3]), best = Double.MAX_VALUE;
	    int at = -1;
	    for (int i = 0; i < v.rel.tuples.size (); i++) {
		double d = v.rel.geo (i).distance (x, y);
		if (d < best) {
		    best = d;
		    at = i;
		}
	    }
	    if (at < 0) return "0";
	    v.cur = at;
	    if (s != null) s.cur = at;
	    return "1";
	}

	/**
	 * jfs/jnx J LEFT COND RIGHT RIGHTSPATIAL: the first (or next) pair of a left tuple satisfying
	 * COND and a right tuple whose objects meet; the pair becomes the current tuples of LEFT and
	 * RIGHT. The reply counts the pairs left, the current one included.
	 */
	String join (String[] a, boolean first) throws IOException {
	    String s = a[2].trim ();
	    int p = s.lastIndexOf (' '), q = s.lastIndexOf (' ', p - 1);
	    Join j = joins.get (a[0]);
	    View l = view (a[1]), r = view (s.substring (q + 1, p)), rs = handles.get (s.substring (p + 1));
	    if (first || j.pairs == null) {
		String cond = q < 0 ? "" : s.substring (0, q);
		j.pairs = new ArrayList<> ();
		j.pos = 0;
		for (int i = 0; i < l.rel.tuples.size (); i++)
		    if (l.rel.test (i, cond)) {
			Rel.Geo g = l.rel.geo (i);
			for (int k = 0; k < r.rel.tuples.size (); k++)
			    if (g.intersects (r.rel.geo (k))) j.pairs.add (new int[] {i, k});
		    }
	    } else
		j.pos++;
	    if (j.pos >= j.pairs.size ()) return "0";
	    int[] pair = j.pairs.get (j.pos);
	    l.cur = pair[0];
	    r.cur = pair[1];
	    if (rs != null) rs.cur = pair[1];
	    return "" + (j.pairs.size () - j.pos);
	}
    }
}
