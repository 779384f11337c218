package PriveRel;

import appoint.Client;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main window of the browser: the map with its layers, the menus and
 * the status line. It talks to the server through a CommModule and is the
 * StatusMessage the server's messages go to.
 *
 * Settings: server (also -server), proxy, useappoint, with or without the
 * leading dash.
 */

public class SandFrame extends JFrame implements StatusMessage, ActionListener {

    static Color backgroundColor = new Color (235, 235, 225);
    static Color foregroundColor = Color.black;
    static Color highlightColor = Color.magenta;

    Shutdownable owner;
    Hashtable props;
    CommModule comm, local;
    Client client;
    String proxy;
    ImageDatabase images;
    BusyImage busy;
    JLabel status = new JLabel (" ");
    LineWidthLabel widthLabel = new LineWidthLabel (1);
    DrawingTarget dt;
    ConditionEdit conditionEdit;

    /** The relation shown, the selection made from it, and their layers. */
    Relation current, selection;
    RelationLayer currentLayer, selectionLayer;
    /** The condition of the selection, "" when there is none. */
    String condition = "";
    Layer highlight, voronoi;
    /** What a click on the map does: "Zoom in", "Zoom out" or "Nearest". */
    String clickMode = "Zoom in";

    /**
     * Collects the drawables of a batch from the server.
     */
    static class Collector extends Vector implements InsertBatch {
	public void reportStart () {}
	public void insertItem (String item) {
	    Drawable d = Drawable.parseDrawable (item);
	    if (d != null) addElement (d);
	}
	public void reportEnd () {}
    }

    /**
     * The layer of a relation on the server: each area it lacks is filled
     * with the objects the server has in that window.
     */
    class RelationLayer extends Layer {
	Relation rel;

	RelationLayer (Relation rel, Color draw, Color fill, int width) {
	    super (rel.relName, rel.getWorld ());
	    this.rel = rel;
	    colorD = draw;
	    colorF = fill;
	    lineWidth = width;
	}

	public boolean refill (DRectangle r) {
	    Collector c = new Collector ();
	    busy.on ();
	    try {
		comm.getWindow (rel, "{" + r.toASCII () + "}", c);
	    } finally {
		busy.off ();
	    }
	    for (int i=0; i<c.size (); i++)
		drawFull ((Drawable)c.elementAt (i));
	    return true;
	}

	public void close () {
	    comm.close (rel);
	}
    }

    public SandFrame (Shutdownable owner, Hashtable props) {
	super ("SAND Internet Browser");
	this.owner = owner;
	this.props = (props == null) ? new Hashtable () : props;
    }

    String setting (String key) {
	return (String)(props.containsKey ("-" + key) ? props.get ("-" + key) : props.get (key));
    }

    /**
     * Connects to the server, builds the window and shows it with the About box.
     */
    public void initComponents () {
	String server = setting ("server");
	proxy = setting ("proxy");
	try {
	    comm = (server != null) ? new CommModulEncode (this, server) : new CommModulEncode (this);
	    // The local server is made after the main one: its constructor changes the default host.
	    if ("1".equals (setting ("useappoint"))) {
		local = new CommModulEncode (this, "localhost");
		client = new Client ();
	    }
	} catch (Exception e) {
	    setText ("Cannot reach the server. " + e.toString ());
	}

	dt = new DrawingTarget (new DRectangle (-180, -90, 360, 180));
	dt.canvas.addMouseListener (new MouseAdapter () {
		public void mousePressed (MouseEvent e) {
		    clicked (dt.cs.transformPointT (e.getPoint ()));
		}
	    });

	JPanel bar = new JPanel (new FlowLayout (FlowLayout.LEFT));
	bar.setBackground (backgroundColor);
	bar.add (menu ("File", (local != null)
		       ? new String[] {"Open...", "Load folder...", "Convert GML...", "Localize...", "Upload...", "Exit"}
		       : new String[] {"Open...", "Load folder...", "Convert GML...", "Exit"}));
	bar.add (menu ("View", new String[] {"Zoom in", "Zoom out", "Colours...", "Wider lines", "Thinner lines", "Voronoi"}));
	bar.add (menu ("Query", new String[] {"Select...", "Save selection...", "First", "Next", "Nearest"}));
	bar.add (widthLabel);
	images = new ImageDatabase (comm);
	// The busy icons come from the server: without one the window opens with no busy indicator.
	if (comm != null) {
	    busy = new BusyImage (new ImageIcon (images.get ("stop.gif")), new ImageIcon (images.get ("busy.gif")), this);
	    bar.add (busy);
	}

	getContentPane ().add ("North", bar);
	getContentPane ().add ("Center", dt);
	getContentPane ().add ("South", status);
	setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
	addWindowListener (new WindowAdapter () {
		public void windowClosing (WindowEvent e) {
		    clean_and_exit ();
		}
	    });
	setSize (700, 600);
	setVisible (true);
	new WelcomePanel (this);
    }

    /**
     * A menu button whose items pop up when it is pressed.
     */
    MenuButton menu (String title, String[] items) {
	final MenuButton b = new MenuButton (title);
	final JPopupMenu popup = new JPopupMenu ();
	for (int i=0; i<items.length; i++) {
	    JMenuItem item = new JMenuItem (items [i]);
	    item.addActionListener (this);
	    popup.add (item);
	}
	b.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    popup.show (b, 0, b.getHeight ());
		}
	    });
	return b;
    }

    public void setText (String text) {
	status.setText (text);
    }

    public void actionPerformed (ActionEvent e) {
	String c = e.getActionCommand ();
	if (c.equals ("Exit")) clean_and_exit ();
	else if (c.equals ("Open...")) openRelation ();
	else if (c.equals ("Load folder...")) loadFolder ();
	else if (c.equals ("Convert GML...")) convertGML ();
	else if (c.equals ("Zoom in") || c.equals ("Zoom out") || c.equals ("Nearest")) clickMode = c;
	else if (current == null) setText ("Open a relation first.");
	else if (c.equals ("Localize...")) localize ();
	else if (c.equals ("Upload...")) upload ();
	else if (c.equals ("Colours...")) colours ();
	else if (c.equals ("Wider lines")) lineWidth (1);
	else if (c.equals ("Thinner lines")) lineWidth (-1);
	else if (c.equals ("Voronoi")) voronoi ();
	else if (c.equals ("Select...")) select ();
	else if (c.equals ("Save selection...")) saveSelection ();
	else if (c.equals ("First")) browse (true);
	else if (c.equals ("Next")) browse (false);
    }

    void clicked (DPoint p) {
	if (clickMode.equals ("Zoom in")) dt.zoomIn (p);
	else if (clickMode.equals ("Zoom out")) dt.zoomOut (p);
	else if (current != null) nearest (p);
    }

    /**
     * Asks for a catalog entry and shows its relation with the relations it
     * auto-displays, these from the proxy when one is set.
     */
    void openRelation () {
	ChooseRelation cr = new ChooseRelation (this, comm, true);
	String name = cr.getRelationName ();
	if (name == null || name.length () == 0) return;
	busy.on ();
	try {
	    dropSelection ();
	    for (int i=0; i<dt.lys.size (); i++)
		((LayerAble)dt.lys.elementAt (i)).close ();
	    current = new Relation (comm, name);
	    dt.setWorld (current.getWorld ());
	    currentLayer = new RelationLayer (current, current.lineColor, current.fillColor, current.lineWidth);
	    dt.lys.addElement (currentLayer);
	    if (proxy != null && cr.getDBName () != null)
		hybrid (cr.getDBName ());
	    else for (int i=0; i<current.autoDisplay.length; i++) {
		Relation.AutoDisplay a = current.autoDisplay [i];
		dt.lys.addElement (new RelationLayer (new Relation (comm, a.relation), a.lineColor, a.fillColor, a.lineWidth));
	    }
	    highlight = new Layer ("highlight", current.getWorld ());
	    dt.lys.addElement (highlight);
	    widthLabel.setLineWidth (currentLayer.lineWidth);
	    setText ("Showing " + name + ".");
	    dt.redraw ();
	} finally {
	    busy.off ();
	}
    }

    /**
     * The auto-display layers of the current relation, drawn from the SQL
     * database db through the proxy.
     */
    void hybrid (String db) {
	try {
	    URI uri = new URI (proxy);
	    String[] user = uri.getUserInfo ().split (":", 2);
	    HybridLayerContainer hc = new HybridLayerContainer (uri.getScheme (), uri.getHost (), db, user [0], user [1], current, dt);
	    for (int i=0; hc.autodLayers != null && i<hc.autodLayers.length; i++) {
		hc.autodLayers [i].setDrawColor (current.autoDisplay [i].lineColor);
		hc.autodLayers [i].setFillColor (current.autoDisplay [i].fillColor);
		hc.autodLayers [i].setLineWidth (current.autoDisplay [i].lineWidth);
	    }
	} catch (Exception e) {
	    setText ("Cannot reach the proxy. " + e.toString ());
	}
    }

    /**
     * Drops the selection, if any, from the map and the server.
     */
    void dropSelection () {
	if (selection == null) return;
	dt.lys.removeElement (selectionLayer);
	comm.close (selection);
	comm.drop (selection);
	selection = null;
	condition = "";
    }

    /**
     * Selects the tuples in view that meet a condition into a temporary
     * relation, shown as its own layer.
     */
    void select () {
	if (conditionEdit == null) conditionEdit = new ConditionEdit (this);
	conditionEdit.display (current.attributes);
	String cond = conditionEdit.getResult ();
	if (cond == null || cond.length () == 0) return;
	busy.on ();
	try {
	    dropSelection ();
	    selection = comm.createRandomRelation (current);
	    comm.fillByQuery (selection, current, "{" + dt.cs.getView ().toASCII () + "}", cond);
	    condition = cond;
	    selectionLayer = new RelationLayer (selection, highlightColor, null, current.lineWidth + 2);
	    dt.lys.insertElementAt (selectionLayer, dt.lys.indexOf (highlight));
	    setText ("Selected " + comm.getLength (selection) + " where " + cond + ".");
	    dt.redraw ();
	} finally {
	    busy.off ();
	}
    }

    void saveSelection () {
	if (selection == null) {
	    setText ("There is no selection to save.");
	    return;
	}
	String name = new GroupName (this).getName ();
	if (name == null)
	    setText ("Not saved: a name of letters and digits is needed.");
	else if (comm.saveGroup (selection.table, selection.spatialIndex, name))
	    setText ("Saved the selection as " + name + ".");
	else
	    setText ("Cannot save the selection as " + name + ".");
    }

    /**
     * The relation that First, Next and Nearest go through: the selection
     * when there is one.
     */
    Relation browsed () {
	return (selection != null) ? selection : current;
    }

    /**
     * Shows the first or next tuple in the order of the first attribute after
     * the spatial one, with the objects of its group highlighted.
     */
    void browse (boolean first) {
	Relation rel = browsed ();
	Collector group = new Collector ();
	busy.on ();
	try {
	    String[] values = first
		? comm.first (rel, rel.attributes [1], rel.spatialIndex, group, condition)
		: comm.next (rel, rel.attributes [1], condition, rel.spatialIndex, group);
	    showTuple (rel, values, group, "No further tuple.");
	} finally {
	    busy.off ();
	}
    }

    void nearest (DPoint p) {
	Relation rel = browsed ();
	Collector own = new Collector ();
	String[] values = comm.setToNearest (rel, p);
	for (int i=0; values != null && i<rel.attributes.length; i++)
	    if (rel.attributes [i].equals (rel.spatialIndex))
		own.insertItem (values [i]);
	showTuple (rel, values, own, "No tuple is near.");
    }

    /**
     * Shows the attribute values of a tuple on the status line and only the
     * given objects highlighted.
     */
    void showTuple (Relation rel, String[] values, Vector objects, String none) {
	highlight.clear ();
	if (values == null) {
	    setText (none);
	} else {
	    String s = "";
	    for (int i=0; i<values.length; i++)
		if (!rel.attributes [i].equals (rel.spatialIndex))
		    s += rel.attributes [i] + ": " + values [i] + "   ";
	    setText (s);
	    for (int i=0; i<objects.size (); i++)
		highlight.drawFull ((Drawable)objects.elementAt (i), currentLayer.lineWidth + 2, highlightColor, highlightColor);
	}
	dt.redraw ();
    }

    void colours () {
	Color[] c = new BlendedColorPicker (this, currentLayer.colorD, currentLayer.colorF).reportColors ();
	if (c == null) return;
	currentLayer.setDrawColor (c [0]);
	currentLayer.setFillColor (c [1]);
	currentLayer.clear ();
	dt.redraw ();
    }

    void lineWidth (int change) {
	currentLayer.setLineWidth (Math.max (1, currentLayer.lineWidth + change));
	widthLabel.setLineWidth (currentLayer.lineWidth);
	currentLayer.clear ();
	dt.redraw ();
    }

    /**
     * Shows the Voronoi diagram of the current relation's points in view.
     */
    void voronoi () {
	DRectangle view = dt.cs.getView ().copy ();
	Collector c = new Collector ();
	comm.getWindow (current, "{" + view.toASCII () + "}", c);
	Vector points = new Vector ();
	for (int i=0; i<c.size (); i++)
	    if (c.elementAt (i) instanceof DPoint) points.addElement (c.elementAt (i));
	if (points.size () < 2) {
	    setText ("The Voronoi diagram needs at least two points in view.");
	    return;
	}
	Drawable[] lines = current.isSpherical ()
	    ? new SVoronoi ((DSPoint[])points.toArray (new DSPoint[0]), view).getLines ()
	    : new Voronoi ((DPoint[])points.toArray (new DPoint[0]), view).getLines ();
	dt.lys.removeElement (voronoi);
	voronoi = new Layer ("Voronoi", current.getWorld ());
	voronoi.setDrawColor (Color.red);
	for (int i=0; i<lines.length; i++)
	    voronoi.drawFull (lines [i]);
	dt.lys.addElement (voronoi);
	setText ("Voronoi diagram of " + points.size () + " points.");
	dt.redraw ();
    }

    void loadFolder () {
	String folder = new ChooseLocation (this).getLocationName ();
	if (folder == null) return;
	busy.on ();
	try {
	    setText (comm.insertFiles (folder) ? "Loaded the relations of " + folder + "."
		     : "Cannot load the relations of " + folder + ".");
	} finally {
	    busy.off ();
	}
    }

    /**
     * Converts a GML document into a relation file in a fresh folder and
     * loads that folder.
     */
    void convertGML () {
	ChooseDataFile d = new ChooseDataFile (this);
	String url = d.getOriginalLocation (), name = d.getNewLocation ();
	if (url == null) return;
	busy.on ();
	try {
	    String relation = readGML (url, name);
	    File folder = new File ("gml_" + System.currentTimeMillis ()).getAbsoluteFile ();
	    folder.mkdir ();
	    FileWriter w = new FileWriter (new File (folder, name + ".asc"));
	    w.write (relation);
	    w.close ();
	    setText (comm.insertFiles (folder.getPath ()) ? "Converted " + url + " into " + name + "."
		     : "Cannot load the converted relation " + name + ".");
	} catch (Exception e) {
	    setText ("Cannot read " + url + ". " + e.toString ());
	} finally {
	    busy.off ();
	}
    }

    /**
     * The relation file for the points, line strings and polygons (outer
     * rings) of a GML document: the geometry, then the feature's name or id.
     */
    static String readGML (String url, String name) throws Exception {
	DocumentBuilderFactory f = DocumentBuilderFactory.newInstance ();
	f.setNamespaceAware (true);
	Document doc = f.newDocumentBuilder ().parse (url);
	String[] kinds = {"Point", "LineString", "Polygon"}, types = {"point", "path", "polygon"};
	String tuples = "", type = null;
	for (int k=0; k<kinds.length; k++) {
	    NodeList geometries = doc.getElementsByTagNameNS ("*", kinds [k]);
	    for (int i=0; i<geometries.getLength (); i++) {
		Element g = (Element)geometries.item (i), ring = g;
		NodeList outer = g.getElementsByTagNameNS ("*", "outerBoundaryIs");
		if (outer.getLength () == 0) outer = g.getElementsByTagNameNS ("*", "exterior");
		if (outer.getLength () > 0) ring = (Element)outer.item (0);
		if (type == null) type = types [k];
		tuples += "{" + types [k] + " " + coordinates (ring) + "} {" + featureName (g) + "}\n";
	    }
	}
	if (type == null) throw new Exception ("no geometry found");
	return "{name " + name + "} {type relation} {attributes {{loc " + type + "} {name string}}}\n" + tuples;
    }

    /**
     * The coordinates in e as "x y x y ...", from coordinates, posList or pos elements.
     */
    static String coordinates (Element e) {
	NodeList l = e.getElementsByTagNameNS ("*", "coordinates");
	if (l.getLength () == 0) l = e.getElementsByTagNameNS ("*", "posList");
	if (l.getLength () == 0) l = e.getElementsByTagNameNS ("*", "pos");
	String s = "";
	for (int i=0; i<l.getLength () && (i == 0 || l.item (i).getLocalName ().equals ("pos")); i++)
	    s += " " + l.item (i).getTextContent ().replace (',', ' ');
	return s.trim ().replaceAll ("\\s+", " ");
    }

    /**
     * The name of the feature holding geometry g: its name, else its id or fid.
     */
    static String featureName (Element g) {
	Node feature = g;
	while (feature.getParentNode () instanceof Element
	       && !feature.getParentNode ().getLocalName ().startsWith ("featureMember"))
	    feature = feature.getParentNode ();
	NodeList names = ((Element)feature).getElementsByTagNameNS ("*", "name");
	if (names.getLength () > 0) return names.item (0).getTextContent ().trim ();
	NamedNodeMap a = feature.getAttributes ();
	for (int i=0; i<a.getLength (); i++)
	    if (a.item (i).getLocalName ().equals ("id") || a.item (i).getLocalName ().equals ("fid"))
		return a.item (i).getNodeValue ();
	return "";
    }

    /**
     * Copies the current relation from the server into a folder of the local server.
     */
    void localize () {
	String folder = new ChooseLocation (this).getLocationName ();
	if (folder == null) return;
	busy.on ();
	try {
	    if (local.localizeRel (current, comm, current.relName, folder, client, this, current.relName))
		setText ("Copied " + current.relName + " into " + folder + ".");
	} finally {
	    busy.off ();
	}
    }

    /**
     * Copies the local server's relation of the current relation's name to the
     * server, under a new name and location.
     */
    void upload () {
	ChooseUploadLocation u = new ChooseUploadLocation (this);
	if (u.getRelationName () == null) return;
	busy.on ();
	try {
	    Relation rel = new Relation (local, current.relName);
	    if (local.uploadRel (rel, comm, u.getRelationName (), u.getLocationName (), client, this))
		setText ("Uploaded " + current.relName + " as " + u.getRelationName () + ".");
	    else
		setText ("Cannot upload " + current.relName + " as " + u.getRelationName () + ".");
	    local.close (rel);
	} finally {
	    busy.off ();
	}
    }

    /**
     * Drops the selection, closes the connections and ends whatever started the frame.
     */
    public void clean_and_exit () {
	if (comm != null) {
	    dropSelection ();
	    comm.close ();
	}
	if (local != null) local.close ();
	dispose ();
	owner.shutdown ();
    }
}
