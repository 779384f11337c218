package PriveRel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The map: a canvas showing the layers in lys through a CoordSystem, with
 * scroll bars to pan. Redraw requests are queued and served by one drawing
 * thread.
 */

class DrawingTarget extends JPanel implements Runnable, AdjustmentListener {

    /**
     * The surface the map is painted on, from the CoordSystem's offscreen image.
     */
    class DrawingCanvas extends JComponent {
	public void paintComponent (Graphics g) {
	    // Before the canvas first has a positive size there is no image, and nothing is painted.
	    if (cs.ready ()) cs.drawImage (g);
	}
    }

    /** The layers, drawn in order. */
    Vector lys = new Vector ();
    CoordSystem cs;
    DrawingCanvas canvas = new DrawingCanvas ();
    BlockingQueue queue = new BlockingQueue ();
    StopRedraw stop = new StopRedraw ();
    /**
     * Bar positions are fractions of the world times 1000.
     */
    JScrollBar hor = new JScrollBar (JScrollBar.HORIZONTAL, 0, 1000, 0, 1000);
    JScrollBar vert = new JScrollBar (JScrollBar.VERTICAL, 0, 1000, 0, 1000);
    /** Set while the scroll bars are moved to follow the view, not by the user. */
    boolean following = false;

    DrawingTarget (DRectangle world) {
	setWorld (world);
	setLayout (new BorderLayout ());
	add ("Center", canvas);
	add ("South", hor);
	add ("East", vert);
	hor.addAdjustmentListener (this);
	vert.addAdjustmentListener (this);
	canvas.addComponentListener (new ComponentAdapter () {
		public void componentResized (ComponentEvent e) {
		    resize ();
		    redraw ();
		}
	    });
	Thread t = new Thread (this, "drawing");
	// A daemon thread, so the endless drawing loop does not keep the JVM alive.
	t.setDaemon (true);
	t.start ();
    }

    StopRedraw getStopRedraw () {
	return stop;
    }

    /**
     * Shows a new world: the view becomes the whole of it and the layers are
     * dropped.
     */
    void setWorld (DRectangle world) {
	// Held so the drawing thread never sees cs being swapped in the middle of a request.
	synchronized (this) {
	    // The view is a copy, so zooming and panning never change world.
	    cs = new CoordSystem (world, world.copy ());
	    lys.removeAllElements ();
	    resize ();
	}
	redraw ();
    }

    /**
     * Gives the CoordSystem a new offscreen image of the canvas size.
     */
    synchronized void resize () {
	Dimension d = canvas.getSize ();
	// Before layout the size is zero, and the old image is kept.
	if (d.width > 0 && d.height > 0)
	    cs.setDimensions (d, new BufferedImage (d.width, d.height, BufferedImage.TYPE_INT_RGB));
    }

    /**
     * Redraws the whole view; pending requests are dropped and a redraw in
     * progress is told to stop.
     */
    void redraw () {
	// Set before queueing; run clears it when it starts the next request.
	stop.requested = true;
	queue.addRedo (null);
	// A copy, so later pans do not change the queued rectangle.
	queue.addRedo (cs.getView ().copy ());
	followView ();
    }

    void zoomIn (DPoint p) {
	synchronized (this) { cs.zoomIn (p); }
	redraw ();
    }

    void zoomOut (DPoint p) {
	synchronized (this) { cs.zoomOut (p); }
	redraw ();
    }

    /**
     * A scroll bar moved by the user pans the view; the pixels still in view
     * are moved and only the uncovered part is redrawn.
     */
    public void adjustmentValueChanged (AdjustmentEvent e) {
	// setValues in followView fires adjustment events; following keeps them from being taken as
	// user pans.
	if (following || !cs.ready ()) return;
	DRectangle uncovered;
	synchronized (this) {
	    DRectangle old = cs.getView ().copy ();
	    if (e.getSource () == hor)
		cs.adjustHor (hor.getValue () / 1000.0);
	    else
		cs.adjustVert (1 - (vert.getValue () + vert.getVisibleAmount ()) / 1000.0);
	    uncovered = cs.moveFromOldView (old);
	}
	// Only the uncovered strip is queued; the rest of the image was moved.
	queue.addRedo (uncovered);
	followView ();
    }

    /**
     * Sets the scroll bars to the view. The vertical bar runs north to south.
     */
    void followView () {
	following = true;
	hor.setValues ((int)Math.round (cs.getHorizontalLocation () * 1000),
		       (int)Math.round (cs.getHorizontalPortion () * 1000), 0, 1000);
	vert.setValues ((int)Math.round ((1 - cs.getVerticalLocation () - cs.getVerticalPortion ()) * 1000),
			(int)Math.round (cs.getVerticalPortion () * 1000), 0, 1000);
	following = false;
    }

    /**
     * The drawing thread: each request clears its part of the view and draws
     * the areal objects of every layer, then the nonareal ones.
     */
    public void run () {
	while (true) {
	    DRectangle r = queue.dequeue ();
	    if (r == null) continue;
	    synchronized (this) {
		// A request arriving before the canvas has a size is dropped.
		if (!cs.ready ()) continue;
		stop.requested = false;
		Rectangle scaled = cs.transformRectangle (r);
		DRectangle scaledBBox = new DRectangle (scaled.x, scaled.y, scaled.width, scaled.height);
		cs.setClip (scaled);
		cs.clearDisplay (r);
		// A snapshot, so the loops keep a fixed list of layers.
		Object[] layers = lys.toArray ();
		// Areal objects go first, so lines and points are drawn over the fills.
		for (int i=0; i<layers.length; i++)
		    ((LayerAble)layers [i]).ReDoLayerAreal (r, scaledBBox, cs, canvas);
		for (int i=0; i<layers.length; i++)
		    ((LayerAble)layers [i]).ReDoLayerNonAreal (r, scaledBBox, cs, canvas);
		// Clears the clip so later drawing is not limited to this request.
		cs.setClip (null);
	    }
	    // Repaints outside the lock, after the whole request is drawn.
	    canvas.repaint ();
	}
    }
}
