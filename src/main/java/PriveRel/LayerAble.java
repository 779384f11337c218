package PriveRel;

import java.awt.Color;

/**
 * Interface implemented by an object that represents
 * a list of related Drawables sorted for efficient access.
 *
 * @see AbstractLayer
 * @see Drawable
 */

interface LayerAble {
    /**
     * Draws the set of areal objects within <code> bbox </code>.
     *
     * @param bbox the world coordinate bounding box
     * @param scaledBBox the screen coordinate bounding box
     * @param c the coordinate system
     * @param g drawing canvas
     */ 
    public void ReDoLayerAreal
    (DRectangle bbox, DRectangle scaledBBox, CoordSystem c,
     DrawingTarget.DrawingCanvas g);

    /**
     * Draws the set of nonareal objects within <code> bbox </code>.
     *
     * @param bbox the world coordinate bounding box
     * @param scaledBBox the screen coordinate bounding box
     * @param c the coordinate system
     * @param g drawing canvas
     */ 
    public void ReDoLayerNonAreal 
	(DRectangle bbox, DRectangle scaledBBox, CoordSystem c,
	 DrawingTarget.DrawingCanvas g);


    /**
     * Sets the Layer global line color.
     *
     * @param color - Color to use
     */ 
    public void setDrawColor (Color color);


    /**
     * Sets the Layer global fill color.
     *
     * @param color - Color to use
     */ 
    public void setFillColor (Color color);


    /**
     * Sets the drawing line width.
     *
     * @param width - line width
     */ 
    public void setLineWidth (int width);


    /**
     * Set the flag for drawing the layer.
     *
     * @param val - is the Layer enabled
     */ 
    public void setEnabled (boolean val);


    /**
     * Gets the flag for drawing the layer.
     */ 
    public boolean getEnabled();


    /**
     * Returns the layer's name.
     */
    public String getName();
  
    /**
     *
     * Determines whether this Layer can be modified.
     * 
     */
    public boolean isLocked();


    /**
     *
     * Locks this Layer from further modification.
     * 
     */
    public void lock();


    /**
     *
     * Unlocks this Layer.
     * 
     */
    public void unlock();


    /** 
     * Draws only the outline of the Drawable.
     *
     * @param d - Drawable to add
     */ 
    public void drawOutline (Drawable d);


    /**
     * Draws the full Drawable.
     *
     * @param d - Drawable to add
     */
    public void drawFull (Drawable d);


    /**
     *  
     * Draws the full Drawable and allows direct control of the stroke
     * and fill colors.
     *
     * @param d - Drawable to add
     * @param width - line width
     * @param draw - Color to draw the outline
     * @param fill - Color to fill the drawable
     */
    public void drawFull (Drawable d, int width, Color draw, Color fill);


    /**
     * Should re-create the data structures shown in the layer.
     *
     * @param bbox - new region to refill data structures from
     */ 
    public boolean refill (DRectangle bbox);


    /**
     * Clears the entire Layer.
     */ 
    public void clear();


    /**
     * Any final steps before unloading from memory.
     */ 
    public void close();
}
