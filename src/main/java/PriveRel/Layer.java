package PriveRel;

import java.awt.Color;

/**
 * Layers that consist of collections of drawables.
 *
 * @see AbstractLayer
 */

public class Layer extends AbstractLayer {

    /** delegates */
    MapSpatialStructure areal, nonareal;

    /**
     *
     * Constructs a new Layer. 
     *
     * @param name - name of the layer
     * @param bbox - initial bounding box
     */
    public Layer (String name, DRectangle bbox) {
        // Areal and nonareal objects go in separate trees over the same initial box, so each draw
        // pass walks only its own kind.
        super(name);
	areal = new PMRRectTree (bbox);
	nonareal = new PMRRectTree (bbox);
    }


    /**
     *
     * Constructs a copy of the Layer, copying both delegate trees.
     *
     * @param name - name of the object being copied
     * @param el - object to copy
     */
    public Layer (String name, Layer el) {
        super(name,el);
	// The copy casts both delegates to PMRRectTree; delegates of another type throw
	// ClassCastException.
	areal = new PMRRectTree ((PMRRectTree)el.areal);
	nonareal = new PMRRectTree ((PMRRectTree)el.nonareal);
    }


    public void ReDoLayerAreal
    (DRectangle bbox, DRectangle scaledBBox, CoordSystem c,
     DrawingTarget.DrawingCanvas g)
    {
	// A disabled layer draws nothing. scaledBBox and g are not used; drawing goes through the tree
	// with this layer.
	if (this.enabled) {
	    areal.draw(bbox, c, this);
	}
    }


    public void ReDoLayerNonAreal(DRectangle bbox, DRectangle scaledBBox,
                                 CoordSystem c,
                                 DrawingTarget.DrawingCanvas g)
    {
	if (this.enabled) {
	    nonareal.draw (bbox, c, this);
	}
    }
    

    /**
     *
     * Adds a drawable outline to the nonareal delegate tree.
     * 
     * @param d - Drawable to add
     */
    public void drawOutline(Drawable d) {
	if (d==null) return;
	// Outlines always go to the nonareal tree, even for areal drawables. They use the line width
	// and draw color in effect when added.
	nonareal.addD(new OutlineLayerObject(d, lineWidth, colorD));
    }


    /**
     *
     * Adds a drawable with both fill and stroke to the areal or nonareal
     * delegate tree, depending on the drawable.
     * 
     * @param d - Drawable to add
     */
    public void drawFull(Drawable d) {
	if (d==null) return;
	// The drawable's own isAreal decides which tree receives it.
	if (d.isAreal())
	    areal.addD(new FullLayerObject(d, lineWidth, colorD, colorF));
	else 
	    nonareal.addD(new FullLayerObject(d, lineWidth, 
						 colorD, colorF));
    }


    /** 
     *
     * Adds a drawable with both fill and stroke -- allows the drawable and 
     * layer attributes to be closely controlled.  Forwards the request to its
     * delegates.
     * 
     * @param d - Drawable to add
     * @param width - width of lines
     * @param draw - Color to draw the outline
     * @param fill - Color to fill the drawable
     */
    public void drawFull(Drawable d, int width, Color draw, Color fill) {
	// The given width and colors are used in place of the layer's current ones.
	if (d==null) return;
	if (d.isAreal())
	    this.areal.addD(new FullLayerObject(d, width, draw, fill));
	else
	    this.nonareal.addD(new FullLayerObject(d, width, draw, fill));
    }


    public void clear() {
	   areal.clear();
	   nonareal.clear();
    }


     /**
     *   Does nothing.
     */
     public void close() {
     }
}
