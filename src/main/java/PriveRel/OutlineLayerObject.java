package PriveRel;

import java.awt.Color;

/**
 * A Drawable stored in a layer to be drawn as its outline only.
 *
 * @see Layer#drawOutline
 */

class OutlineLayerObject implements LayerObject {
    Drawable d;
    int width;
    Color colorD;

    OutlineLayerObject (Drawable d, int width, Color colorD) {
	this.d = d;
	this.width = width;
	this.colorD = colorD;
    }

    public int Size() { return d.Size(); }

    /**
     * Outlines are never areal, whatever they outline.
     */
    public boolean isAreal() { return false; }

    public DRectangle bbox() { return d.bbox(); }

    public void draw (CoordSystem c) { d.draw (c, width, colorD); }

    /**
     * Two layer objects are the same when their drawables have the same text
     * form, so an object fetched again is not stored twice.
     */
    public boolean equals (Object o) {
	return o instanceof LayerObject && d.toASCII().equals (((LayerObject)o).getDrawable().toASCII());
    }

    public int hashCode() { return d.toASCII().hashCode(); }

    public boolean intersects (DRectangle rect) { return d.intersects (rect); }

    public Drawable getDrawable() { return d; }
}
