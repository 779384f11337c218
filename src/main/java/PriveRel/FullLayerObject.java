package PriveRel;

import java.awt.Color;

/**
 * A Drawable stored in a layer to be drawn with both stroke and fill.
 *
 * @see Layer#drawFull
 */

class FullLayerObject extends OutlineLayerObject {
    Color colorF;

    FullLayerObject (Drawable d, int width, Color colorD, Color colorF) {
	super (d, width, colorD);
	this.colorF = colorF;
    }

    public boolean isAreal() { return d.isAreal(); }

    public void draw (CoordSystem c) { d.draw (c, width, colorD, colorF); }
}
