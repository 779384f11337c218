package PriveRel;

import java.awt.Color;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A relation opened on the server, with the description the server keeps
 * for it: attributes, spatial index, world and drawing attributes.
 */

public class Relation {

    /**
     * One entry of the relation's auto-display list: a relation shown with
     * this one, its spatial attribute, line and fill colours and line width.
     */
    static class AutoDisplay {
	String relation, attribute;
	Color lineColor, fillColor;
	int lineWidth;

	AutoDisplay (String entry) {
	    StringTokenizer st = new StringTokenizer (entry, " ");
	    relation = st.nextToken ();
	    attribute = st.nextToken ();
	    lineColor = colorOf (st.nextToken ());
	    fillColor = colorOf (st.nextToken ());
	    lineWidth = Integer.parseInt (st.nextToken ());
	}
    }

    String relName;
    String table;
    String spatialIndex;
    String spatialTable;
    String spatialType;
    String[] attributes;
    DRectangle world;
    Color lineColor, fillColor;
    int lineWidth;
    String unitName, objectName, objectsName;
    AutoDisplay[] autoDisplay = new AutoDisplay[0];

    /**
     * Opens the relation and its spatial index relation on the server and
     * reads their description. A failure is reported on stderr and leaves the
     * rest of the description unset.
     */
    public Relation (CommModule comm, String relName) {
	this.relName = relName;
	try {
	    table = comm.openTable (relName);
	    attributes = comm.getAttributes (relName);
	    spatialIndex = comm.getSpatialIndex (relName, attributes);
	    String index = relName + "." + spatialIndex;
	    spatialTable = comm.openTable (index);
	    spatialType = comm.getSpatialType (relName, spatialIndex);
	    world = (DRectangle) Drawable.parseDrawable (comm.getWorld (index));
	    // A missing or unknown line colour draws black; a missing fill colour leaves objects unfilled.
	    lineColor = colorOf (comm.getLineColor (index));
	    if (lineColor == null) lineColor = Color.black;
	    fillColor = colorOf (comm.getFillColor (index));
	    lineWidth = comm.getLineWidth (index);
	    unitName = comm.getUnitName (index);
	    objectName = comm.getObjectName (index);
	    objectsName = comm.getObjectsName (index);
	    String[] entries = comm.getAutodisplay (relName);
	    autoDisplay = new AutoDisplay[entries.length];
	    for (int i=0; i<entries.length; i++)
		autoDisplay [i] = new AutoDisplay (entries [i]);
	} catch (IOException e) {
	    System.err.println ("Relation: cannot open " + relName + ". " + e.toString ());
	}
    }

    /**
     * The colour named by a java.awt.Color field, such as "blue" or "lightGray"; null for any other name.
     */
    static Color colorOf (String name) {
	try {
	    return (Color) Color.class.getField (name).get (null);
	} catch (Exception e) {
	    return null;
	}
    }

    boolean isSpherical () {
	return " spoint sline lrectangle spolygon spath ".indexOf (" " + spatialType + " ") >= 0;
    }

    public boolean isAreal () {
	return " rectangle polygon lrectangle spolygon ".indexOf (" " + spatialType + " ") >= 0;
    }

    String getSpatialTable () {
	return spatialTable;
    }

    public DRectangle getWorld () {
	return world;
    }

    public String getName () {
	return relName;
    }
}
