package PriveRel;

import java.awt.Color;

/**
 * Base of all layers: the name, the enabled and locked flags and the
 * drawing attributes shared by every kind of layer.
 *
 * @see Layer
 * @see LayerAble
 */

public abstract class AbstractLayer implements LayerAble {

    /**
     * Returned by getName and used as given; may be null.
     */
    String name;
    boolean enabled = true;
    boolean locked = false;
    int lineWidth = 1;
    Color colorD = Color.black;
    /**
     * A null fill colour means the layer is not filled.
     */
    Color colorF = null;

    AbstractLayer (String name) {
	this.name = name;
    }

    /**
     * Takes the flags and drawing attributes of el under a new name.
     */
    AbstractLayer (String name, AbstractLayer el) {
	// locked is not taken from el, so the copy always starts unlocked.
	this(name);
	enabled = el.enabled;
	lineWidth = el.lineWidth;
	colorD = el.colorD;
	colorF = el.colorF;
    }

    public void setDrawColor (Color color) { colorD = color; }

    public void setFillColor (Color color) { colorF = color; }

    public void setLineWidth (int width) { lineWidth = width; }

    public void setEnabled (boolean val) { enabled = val; }

    public boolean getEnabled() { return enabled; }

    public String getName() { return name; }

    public boolean isLocked() { return locked; }

    public void lock() { locked = true; }

    public void unlock() { locked = false; }

    /**
     * A layer with no source to refill from has nothing to add.
     */
    public boolean refill (DRectangle bbox) { return false; }
}
