package PriveRel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class handles a series of facilities related to a canvas based
 * display.  It takes care of the transformation of coorinates between
 * a real (double) rectangle and a display (integer) rectangle and
 * handles the repositioning of data on the display.  It specifies the
 * dimensions of the region of interest, the dimensions of the current
 * view (the view is kept at the aspect ratio of the display and inside
 * the region of interest) and provides several drawing operations for
 * graphics.
 */

public class CoordSystem 
{

    /* an off screen image for double buffering */
    private Image im;

    /* the graphics for the off screen image                              */
    private Graphics curG;

    /* the bounding rectangle for these objects                           */
    private DRectangle bbox;
    
    /* the current view rectangle for these objects                       */
    private DRectangle curView;

    /* the actual dimensions of the onscreen drawing rectangle            */
    private Dimension dim;

    /**
     * Constructs a coordinate system with a given initial view and
     * bounding box.  The view rectangle is copied; the bounding box
     * is kept by reference and is controlled by an external entity.
     *
     * @param curview the initial view rectangle.
     *
     * @param bb a DRectangle describing the region for several
     * objects.
     */

    CoordSystem(DRectangle curview, DRectangle bb) {
	// The view is copied so setView never alters the caller's rectangle. bbox is shared, so
	// outside changes to it affect later clamping.
	curView = curview.copy();
	bbox = bb;
        im = null;
    }

    /**
     * True only after setDimensions was given a non-null image. Drawing through curG needs this
     * first.
     */
    boolean ready() {
        return (im != null);
    }

    void drawImage(Graphics g) {
        // Draws the offscreen buffer at the origin with no image observer.
        g.drawImage(im, 0, 0, null);
    }

    /**
     * Returns null until setDimensions has received a non-null image.
     */
    public Graphics getImageGraphics() {
	return curG;
    }
    
    /**
     * Sets the current displayed dimension of the rectangle area and
     * the offscreen image drawn on.  The view rectangle is then
     * readjusted to the aspect ratio of the display.
     *
     * @param d the width and height of the displayed region,
     * expressed as a Dimension (width, height) tuple.
     *
     * @param img the offscreen image, or null.
     */

    void setDimensions(Dimension d, Image img) {
	// dim must be set before any transform or adjustCurView call. A zero height makes the aspect
	// ratio infinite or NaN.
	dim = d;
        im = img;
        if (im != null) {
            if (curG != null) curG.dispose();
            curG = im.getGraphics();
            curG.setClip(new Rectangle(0, 0, d.width, d.height));
        }
	adjustCurView();
    }

    /**
     * Sets the current displayed portion of the bounding box.  The
     * position is shifted so the view stays inside the bounding box.
     * The current view rectangle is used from this point forward by
     * transformations between the display and the virtual coordinates
     * for the objects we are displaying.
     *
     * @param x the minimum x coordinate of the view.
     *
     * @param y the minimum y coordinate of the view.
     *
     * @param w the width of the view.
     *
     * @param h the height of the view.
     */

    void setView(double x, double y,
                 double w, double h) {
	// The minimum clamp runs before the maximum clamp. When w exceeds bbox.width, the second test
	// wins and x ends below bbox.x.
	if (x < bbox.x) { x = bbox.x; }
        if (x + w > bbox.x + bbox.width) {
            x = bbox.x + bbox.width - w;
        }
        if (y < bbox.y) { y = bbox.y; }
        if (y + h > bbox.y + bbox.height) {
            y = bbox.y + bbox.height - h;
        }
	
        curView.x = x;
        curView.y = y;
        curView.width = w;
        curView.height = h;
        
	// This reshapes the view to the display aspect, so the stored width or height may be smaller
	// than w or h.
	adjustCurView();
    }

    /**
     * Returns the live rectangle. Direct edits are not clamped, and the next adjustCurView
     * replaces the object anyway.
     */
    DRectangle getView() {
        return curView;
    }
    
    /**
     * Scrolls the pixels already drawn to their place in the new view and returns the part that
     * still needs redrawing. Without graphics, the old view is returned unchanged.
     */
    DRectangle moveFromOldView(DRectangle oldview) {
        if (curG == null) {
            return oldview;
        }

        DRectangle retval;
        if (curView.intersects(oldview)) {
            DRectangle vis = oldview.intersection(curView);
            Rectangle visrt = transformRectangle(vis);
            // Example: display 100 wide, view 50 wide, view moved right by 10. The offset is then
            // 20 px, and the overlap is copied from x+20 to x. y is negated because screen y grows
            // downward.
            Point offsetp = 
                transformVector(curView.x - oldview.x,
                                curView.y - oldview.y);
            curG.copyArea(visrt.x + offsetp.x, visrt.y + offsetp.y, 
                          visrt.width, visrt.height,
                          -offsetp.x, -offsetp.y);
            retval = curView.complement(vis);
        }
        else {
            // With no overlap, the whole new view must be redrawn.
            retval = curView;
        }
        
        return retval;
    }

    /**
     * Set the relative horizontal position for the lefthand edge of
     * the view rectangle that we're covering.
     *
     * @param horRel the relative position of the edge in question.
     */

    void adjustHor(double horRel) {
        // horRel is a fraction of the bbox width. With bbox x=0 and width 200, horRel 0.25 gives
        // x=50. This is the inverse of getHorizontalLocation.
        double x = bbox.x + horRel * bbox.width;
        setView(x, curView.y, curView.width, curView.height);
    }

    /**
     * Set the relative vertical position for the minimum y edge of the
     * view rectangle that we're covering.
     *
     * @param vertRel the relative position of the edge in question.
     */

    void adjustVert(double vertRel) {
        double y = bbox.y + vertRel * bbox.height;
        setView(curView.x, y, curView.width, curView.height);
    }

    /**
     * Transforms a real point into a graphical Point.
     *
     * @param x the x coordinate of a point in the current view
     * rectangle.
     *
     * @param y the y coordinate of a point in the current view
     * rectangle.
     *
     * @return a Point that falls on the current canvas dimensions,
     * corresponding to the passed in coordinates.
     */

    public Point transformPoint(double x, double y) {
        // World y grows up and screen y grows down, hence the flip. Example: dim 200x100 and view
        // (10,20,40,20) map point (30,25) to (100,75). The int cast truncates toward zero.
        return (new Point((int)(dim.width * ((x - curView.x) / curView.width)), 
                          (int)(dim.height - dim.height * 
                                ((y - curView.y) / curView.height))));
    }

    Point transformVector(double x, double y) {
        // A vector has no origin offset, only scale and the y flip.
        return (new Point((int)(dim.width * x / curView.width), 
                          (int)(-dim.height * y / curView.height)));
    }

    DPoint transformPointT(Point p) {
	return transformPointT(p.x, p.y);
    }

    DPoint transformPointT(double x, double y) {
	// This is the exact inverse of transformPoint, without truncation.
	return (new DPoint(curView.x + curView.width * x / dim.width,
			   curView.y + curView.height * 
               (dim.height - y) / dim.height));
    }

    DRectangle transformRectangleT(Rectangle r) {
	DPoint tl = transformPointT(r.x, r.y);
	DPoint br = transformPointT((r.x + r.width), 
                                    (r.y + r.height));
	return (new DRectangle(Math.min(tl.x, br.x), Math.min(tl.y, br.y),
			       Math.abs(tl.x - br.x),
			       Math.abs(tl.y - br.y)));
    }

    Rectangle transformRectangle(DRectangle r) {
        Point topL = transformPoint(r.x, r.y);
        Point botR = transformPoint(r.x + r.width, 
                                    r.y + r.height);
        // The +1 makes the rectangle cover both end pixels, so copyArea and clearDisplay reach the
        // far edge.
        return new Rectangle(Math.min(topL.x, botR.x), 
                             Math.min(topL.y, botR.y), 
                             Math.abs(topL.x - botR.x) + 1,
                             Math.abs(topL.y - botR.y) + 1);
    }

    boolean inView(DRectangle r) {
	return (curView.intersects(r));
    }

    void zoomIn(DPoint p) {
	// Halves the view around p. A 40-wide view becomes 20 wide, starting at p.x-10.
	setView(p.x -  curView.width / 4,
		p.y - curView.height / 4,
		curView.width / 2,
		curView.height / 2);
    }

    /**
     * Previews a zoom-out about the current center without changing state. Unlike zoomOut, the
     * result is not passed through adjustCurView.
     */
    DRectangle wouldZoomOut() {
        DPoint center = new DPoint(curView.x + curView.width / 2,
                                   curView.y + curView.height/ 2);
		
        double newWidth = 2 * curView.width;
        double newHeight = 2 * curView.height;
		
        // Capping one side rescales the other by the same factor, which keeps the aspect ratio.
        // Example: view 40x20 in bbox 60x100 gives 80 capped to 60, a factor of 1.5, and height
        // 30.
        if (newWidth > bbox.width) {
            newWidth = bbox.width;
            double widthAdjFactor = newWidth / curView.width;
            newHeight = curView.height * widthAdjFactor;
        }
        if (newHeight > bbox.height) {
            newHeight = bbox.height;
            double heightAdjFactor = newHeight / curView.height;
            newWidth = curView.width * heightAdjFactor;
        }
		
        double newXpos = center.x - newWidth / 2;
        double newYpos = center.y - newHeight / 2;
		
        if (newXpos < bbox.x) { newXpos = bbox.x; }
        if (newXpos + newWidth > bbox.x + bbox.width) {
            newXpos = bbox.x + bbox.width - newWidth;
        }
		
        if (newYpos < bbox.y) { newYpos = bbox.y; }
        if (newYpos + newHeight > bbox.y + bbox.height) {
            newYpos = bbox.y + bbox.height - newHeight;
        }
		
        return (new DRectangle(newXpos, newYpos,
                               newWidth, newHeight));
    }
    
    void zoomOut(DPoint p) {
        double newWidth = 2 * curView.width;
        double newHeight = 2 * curView.height;
		
        if (newWidth > bbox.width) {
            newWidth = bbox.width;
            double widthAdjFactor = newWidth / curView.width;
            newHeight = curView.height * widthAdjFactor;
        }
        if (newHeight > bbox.height) {
            newHeight = bbox.height;
            double heightAdjFactor = newHeight / curView.height;
            newWidth = curView.width * heightAdjFactor;
        }
		
        // zoomOut centers on p, whereas wouldZoomOut centers on the current view center.
        double newXpos = p.x - newWidth / 2;
        double newYpos = p.y - newHeight/ 2;
		
        setView(newXpos, newYpos, newWidth, newHeight);
    }

    void center(DPoint p) {
	setView(p.x - curView.width / 2,
		p.y - curView.height / 2,
		curView.width,
		curView.height);
    }

    /**
     * Fractions of the bbox. A zero-size bbox divides by zero.
     */
    double getHorizontalPortion() {
	return (curView.width / bbox.width);
    }

    double getVerticalPortion() {
	return (curView.height / bbox.height);
    }

    double getHorizontalLocation() {
	return ((curView.x - bbox.x) / bbox.width);
    }

    double getVerticalLocation() {
	return ((curView.y - bbox.y) / bbox.height);
    }

    /* make sure the aspect ratios match for the onscreen canvas and
     * the current view 
     */
    private void adjustCurView() {
	// Only ever shrinks one side. Example: dim 200x100 gives aspect 2, and a 50x40 view becomes
	// 50x25.
	double cvAspect = dim.width / (double)dim.height;
	if (curView.width / cvAspect > 
	    curView.height) {
            /* shrink the width to match the display aspect */
	    curView = new DRectangle(curView.x, curView.y,
                                     cvAspect * curView.height,
                                     curView.height);
	}
	else {
            /* shrink the height to match the display aspect */
	    curView = new DRectangle(curView.x, curView.y,
				     curView.width,
				     curView.width / cvAspect);
	}
	
	/* keep the view inside the bounding box */
	if (curView.x < bbox.x) {
            curView = new DRectangle(bbox.x, curView.y,
                                     curView.width,
                                     curView.height);
	}
	if (curView.y < bbox.y) {
            curView = new DRectangle(curView.x, bbox.y,
                                     curView.width,
                                     curView.height);
	}
	if (curView.x + curView.width > 
            bbox.x + bbox.width) {
	    curView = 
		new DRectangle
		(bbox.x + bbox.width - 
		 curView.width,
		 curView.y,
		 curView.width,
		 curView.height);
	}
	if (curView.y + curView.height >
	    bbox.y + bbox.height) {
	    curView = 
		new DRectangle(curView.x,
			       bbox.y + bbox.height -
			       curView.height,
			       curView.width,
			       curView.height);
	}
    }

    /*
     * graphical operations that mirror the graphics package but take
     * ``real'' coordinates and transform them to the display.
     */

    Shape getClip() {
	// These use curG directly and fail until setDimensions has received a non-null image.
	return curG.getClip();
    }

    void setClip(Shape s) {
	curG.setClip(s);
    }

    void clipRect(Rectangle r) {
	curG.clipRect(r.x, r.y, r.width, r.height);
    }

    void clearDisplay() {
	curG.setColor(SandFrame.backgroundColor);
	curG.fillRect(0, 0, dim.width, dim.height);
    }

    void clearDisplay(DRectangle r) {
	curG.setColor(SandFrame.backgroundColor);
        Rectangle tr = transformRectangle(r);
        curG.fillRect(tr.x, tr.y, tr.width, tr.height);
    }

    public void drawLine(DLine line, int thickness, Color col) {
        drawLine(curG, line, thickness, col);
    }

    public void drawSLine(DSLine sline, int thickness, Color col) {
        drawSLine(curG, sline, thickness, col);
    }

    public void drawPoint(DPoint point, int thickness, Color col) {
        drawPoint(curG, point, thickness, col);
    }

    public void drawRectangle(DRectangle rectangle, int thickness, Color col) {
        drawRectangle(curG, rectangle, thickness, col);
    }

    public void fillRectangle(DRectangle rectangle, Color col) {
        fillRectangle(curG, rectangle, col);
    }

    public void drawPolygon(DPolygon polygon, int thickness, Color col) {
        drawPolygon(curG, polygon, thickness, col);
    }

    public void fillPolygon(DPolygon polygon, Color col) {
        fillPolygon(curG, polygon, col);
    }

    public void drawPolygon(DSPolygon polygon, int thickness, Color col) {
        drawPolygon(curG, polygon, thickness, col);
    }

    public void fillPolygon(DSPolygon polygon, Color col) {
        fillPolygon(curG, polygon, col);
    }

    public void drawPath(DPath path, int thickness, Color col) {
        drawPath(curG, path, thickness, col);
    }

    public void drawSector(DSector sector, int thickness, Color col) {
        drawSector(curG, sector, thickness, col);
    }

    public void drawSSector(DSSector ssector, int thickness, Color col) {
        drawSSector(curG, ssector, thickness, col);
    }

    public void fillSector(DSector sector, Color col) {
        fillSector(curG, sector, col);
    }

    public void drawImage(DImage image) {
        drawImage(curG, image);
    }

    public void drawIcon(DIcon image, Color bgColor) {
        drawIcon(curG, image, bgColor);
    }
    
    public void drawLine(Graphics g, DLine line, int thickness, Color col) {
        Point p1 = transformPoint(line.p1.x, line.p1.y);
        Point p2 = transformPoint(line.p2.x, line.p2.y);
        GraphicsUtil.drawLine(g, p1.x, p1.y, p2.x, p2.y, thickness, col);
    }

    public void drawSLine(Graphics g, DSLine sline, int thickness, Color col) {
        for (int i = 0; i < sline.interpolation.length; i++)
            drawLine(g, sline.interpolation[i], thickness, col);
    }

    public void drawPoint(Graphics g, DPoint point, int thickness, Color col) {
        Point p = transformPoint(point.x, point.y);
        GraphicsUtil.fillCircle(g, p.x, p.y, thickness, col);
    }

    public void drawRectangle(Graphics g, DRectangle rectangle,
                              int thickness, Color col) {
        Point topL = transformPoint(rectangle.x, rectangle.y);
        Point botR = transformPoint(rectangle.x + rectangle.width, 
                                    rectangle.y + rectangle.height);
        GraphicsUtil.drawRect(g, Math.min(topL.x, botR.x), 
                              Math.min(topL.y, botR.y), 
                              Math.abs(topL.x - botR.x),
                              Math.abs(topL.y - botR.y), thickness, col);
    }

    public void fillRectangle(Graphics g, DRectangle rectangle, Color col) {
        Point topL = transformPoint(rectangle.x, rectangle.y);
        Point botR = transformPoint(rectangle.x + rectangle.width, 
                                    rectangle.y + rectangle.height);
        GraphicsUtil.fillRect(g, Math.min(topL.x, botR.x), 
                              Math.min(topL.y, botR.y), 
                              Math.abs(topL.x - botR.x),
                              Math.abs(topL.y - botR.y), col);
    }

    private Polygon preparePolygon(DPolygon poly) {
        Polygon retval = new Polygon();
        for (int i = 0; i < poly.Size(); i++) {
            Point p = transformPoint(poly.vertex(i).x, poly.vertex(i).y);
            retval.addPoint(p.x, p.y);
        }
        return retval;
    }

    private Polygon preparePolygon(DSPolygon spoly) {
        Polygon retval = new Polygon();
        // Only p1 of each edge is used, since consecutive edges share endpoints. A null
        // interpolation gives an empty polygon.
        DLine[] edges = spoly.getInterpolation();
        if (edges != null) {
            for (int i = 0; i < edges.length; i++) {
                Point p = 
                    transformPoint(edges[i].p1.x, edges[i].p1.y);
                retval.addPoint(p.x, p.y);
            }
        }
        return retval;
    }

    public void drawPolygon(Graphics g, DPolygon polygon,
                            int thickness, Color col) {
        GraphicsUtil.drawPolygon(g, preparePolygon(polygon), thickness, col);
    }

    public void fillPolygon(Graphics g, DPolygon polygon, Color col) {
        GraphicsUtil.fillPolygon(g, preparePolygon(polygon), col);
    }

    public void drawPolygon(Graphics g, DSPolygon sline,
                            int thickness, Color col) {
        DLine[] lines = sline.getInterpolation();
        // A null interpolation draws nothing.
        for (int i = 0; lines != null && i < lines.length; i++)
            drawLine(g, lines[i], thickness, col);
    }

    public void fillPolygon(Graphics g, DSPolygon spoly, Color col) {
        GraphicsUtil.fillPolygon(g, preparePolygon(spoly), col);
    }

    public void drawPath(Graphics g, DPath path, int thickness, Color col) {
        // A path of n vertices has n-1 edges. An empty path draws nothing.
        for (int i = 0; i < path.Size() - 1; i++)
            drawLine(g, path.Edge(i), thickness, col);
    }

    public void drawSPath(Graphics g, DSPath spath, int thickness, Color col) {
        for (int i = 0; i < spath.Size() / 2; i++)
            drawSLine(g, spath.Edge(i), thickness, col);
    }

    public void drawSector(Graphics g, DSector sector,
                           int thickness, Color col) {
        drawPolygon(g, new DPolygon(sector.getBorder()), thickness, col);
        // The arc radius is a fixed 25 pixels whatever the zoom.
        int radius = 25;
        Point c = transformPoint(sector.vertex.x, sector.vertex.y);
        GraphicsUtil.drawArc(g, c.x - radius, c.y - radius, 
                             radius * 2, radius * 2, 
                             sector.startAngle, sector.extent, thickness, col);
    }

    public void drawSSector(Graphics g, DSSector ssector, 
                            int thickness, Color col) {
        drawPolygon(g, new DSPolygon(ssector.getBorder()), thickness, col);
        int radius = 25;
        Point c = transformPoint(ssector.vertex.x, 
                                 ssector.vertex.y);
        // The arcs use half the thickness, rounded up, so a thickness of 3 gives 2.
        GraphicsUtil.drawArc(g, c.x - radius, c.y - radius, 
                             radius * 2, radius * 2, 
                             ssector.startAngle, ssector.extent,
                             (thickness + 1) / 2, col);
        c = transformPoint(ssector.getBorder()[2].x, 
                           ssector.getBorder()[2].y);
        // 180 - start - extent mirrors the first arc across the vertical axis. Start 30 with
        // extent 60 (30..90) becomes 90..150.
        GraphicsUtil.drawArc(g, c.x - radius, c.y - radius, 
                             radius * 2, radius * 2,
                             180 - ssector.startAngle
                             - ssector.extent,
                             ssector.extent, (thickness + 1) / 2, col);
    }

    public void fillSector(Graphics g, DSector sector, Color col) {
        fillPolygon(g, new DPolygon(sector.getBorder()), col);
    }

    public void drawImage(Graphics g, DImage image) {
        Rectangle d = transformRectangle(image.bbox());
        // The whole source image is scaled into the transformed bounding box.
        g.drawImage(image.image, 
                    d.x, d.y, d.x + d.width, d.y + d.height,
                    0, 0, image.width, image.height,
                    null);
    }

    public void drawIcon(Graphics g, DIcon image, Color bgColor) {
        Point c = transformPoint(image.center.x, image.center.y);
        // Icons keep their pixel size at any zoom and are centered on the point. Transparent
        // pixels are drawn in bgColor.
        g.drawImage(image.image, 
                    c.x - image.width / 2, c.y - image.height / 2, 
                    bgColor, null);
    }
}
