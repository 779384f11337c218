/*
 * Static helpers around java.awt.Graphics that add stroke widths and per-call colors or fonts.
 * Thick outlines are built from repeated one-pixel primitive calls. Arcs, ovals, circles and
 * rounded rectangles are drawn as shrinking concentric rings, with extra offset copies between
 * rings. Plain and 3D rectangles are drawn as nested rings, and thick lines as a filled
 * quadrilateral with round end caps. Color and font variants save the context's current value,
 * draw through the plain variant, then put the old value back.
 */
package PriveRel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 *
 *   Graphics utilities.
 *
 *
 */

public class GraphicsUtil {

    /**
     * Draws a ring strokeWidth pixels thick, centered on the one-pixel arc at (x, y, width,
     * height). A strokeWidth of zero or less draws nothing; a strokeWidth of 1 draws a single arc
     * whose box is one pixel larger in width and height than the given one.
     */
    public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle,
                               int arcAngle, int strokeWidth)
    {
        int curx, cury, curwidth, curheight;

        // Starts from the outermost ring. For strokeWidth 4 the box grows from (x, y, w, h) to
        // (x-2, y-2, w+4, h+4), and the four passes shrink it to (x+1, y+1, w-2, h-2).
        curx = x - strokeWidth / 2;
        cury = y - strokeWidth / 2;
        curwidth = width + strokeWidth;
        curheight = height + strokeWidth;

        for (int i = 0; i < strokeWidth; i++) {
            g.drawArc(curx, cury, curwidth, curheight, startAngle, arcAngle);
            // Four arcs one pixel smaller, anchored at each one-pixel corner offset, cover pixels
            // lying between this ring and the next. The last ring skips both these arcs and the
            // shrink.
            if (i + 1 < strokeWidth) {
                g.drawArc(curx, cury, curwidth - 1, curheight - 1, startAngle, arcAngle);
                g.drawArc(curx + 1, cury, curwidth - 1, curheight - 1, startAngle, arcAngle);
                g.drawArc(curx, cury + 1, curwidth - 1, curheight - 1, startAngle, arcAngle);
                g.drawArc(curx + 1, cury + 1, curwidth - 1, curheight - 1, startAngle, arcAngle);

                curx++; cury++; curwidth += -2; curheight += -2;

            }
        }
    }


    /**
     * Sets c only for the thick-arc call and then restores the previous color; the single-color
     * wrappers below all follow this same save, set, draw, restore sequence.
     */
    public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle,
                               int arcAngle, int strokeWidth, Color c)
    {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawArc(g, x, y, width, height, startAngle, arcAngle, strokeWidth);
        g.setColor(cur);
    }


    public static void drawArc(Graphics g, int x, int y, int width, int height, int startAngle,
                               int arcAngle, Color c)
    {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.drawArc(x, y, width, height, startAngle, arcAngle);
        g.setColor(cur);
    }


    public static void fillArc(Graphics g, int x, int y, int width, int height, int startAngle, int arcAngle, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillArc(x, y, width, height, startAngle, arcAngle);
        g.setColor(cur);
    }



    public static void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, Color c)
    {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.drawChars(data, offset, length, x, y);
        g.setColor(cur);
    }


    /**
     * Same save-and-restore pattern as the color wrappers, applied to the font.
     */
    public static void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, Font f)
    {
        Font cur;

        cur = g.getFont();
        g.setFont(f);
        g.drawChars(data, offset, length, x, y);
        g.setFont(cur);
   }



    /**
     * The font is set outside the color wrapper, so the color is restored first and the font last,
     * and both end as they were before the call.
     */
    public static void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, Font f, Color c)
    {
        Font cur;

        cur = g.getFont();
        g.setFont(f);
        drawChars(g, data, offset, length, x, y, c);
        g.setFont(cur);
    }



    /**
     * Converts center and radius to the oval's bounding box: center (50, 40) with r 10 gives
     * drawOval(40, 30, 20, 20).
     */
    public static void drawCircle(Graphics g, int xc, int yc, int r) {
        g.drawOval(xc - r, yc - r, 2*r, 2*r);
    }


    /**
     * Builds a thick circle from shrinking concentric circles, plus four copies shifted one pixel
     * left, right, down and up to fill between rings. For r 10 and strokeWidth 3, the main radii
     * are 11, 10 and 9, so the ring straddles the requested radius.
     */
    public static void drawCircle(Graphics g, int xc, int yc, int r, int strokeWidth) {
        int curr;

        curr = r + strokeWidth/2;

        for (int i = 0; i < strokeWidth; i++) {
            drawCircle(g, xc, yc, curr);
            if (i + 1 < strokeWidth) {
                drawCircle(g, xc+1, yc, curr - 1);
                drawCircle(g, xc-1, yc, curr - 1);
                drawCircle(g, xc, yc+1, curr - 1);
                drawCircle(g, xc, yc-1, curr - 1);

                curr--;
            }
        }
    }


    public static void drawCircle(Graphics g, int xc, int yc, int r, int strokeWidth, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawCircle(g, xc, yc, r, strokeWidth);
        g.setColor(cur);
    }


    /**
     * A stroke width of 1 skips the filler circles, so this is a single drawOval in color c.
     */
    public static void drawCircle(Graphics g, int xc, int yc, int r, Color c) {
        drawCircle(g, xc, yc, r, 1, c);
    }


    public static void fillCircle(Graphics g, int xc, int yc, int r) {
        g.fillOval(xc - r, yc - r, 2*r, 2*r);
    }


    public static void fillCircle(Graphics g, int xc, int yc, int r, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        fillCircle(g, xc, yc, r);
        g.setColor(cur);
    }


    /**
     * A width of 1 uses the plain one-pixel line. Any other width draws a quadrilateral whose
     * short sides are perpendicular to the segment, plus a filled circle of radius width/2 at each
     * end as round caps. The differences are squared as long, not int.
     */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width) {
        int[] xs, ys;
        long d_x, d_y;
        int w_x = 0, w_y = 0;

        if ( width == 1) g.drawLine(x1, y1, x2, y2);
        else {
            d_x = x2 - x1;
            d_y = y2 - y1;
            if (d_x != 0 || d_y != 0) {
                if (d_x == 0) w_x = width - 1;
                if (d_y == 0) w_y = width - 1;
                else {
                    double d;
                    // d scales the segment vector to length width-1, and (w_x, w_y) is that vector
                    // turned a quarter turn. Example: (0,0) to (3,4) with width 6 gives length 5,
                    // d 1, w_x 4 and w_y 3. A horizontal segment instead takes the branch above,
                    // with w_x 0 and w_y width-1.
                    d = (width - 1)/Math.sqrt(d_x*d_x + d_y*d_y);
                    w_x = (int)Math.round(d * d_y);
                    w_y = (int)Math.round(d * d_x);
                }
            }
            // Each endpoint is shifted by about half the offset to either side. For (0,0) to
            // (10,0) with width 5, w_y is 4 and the corners are (0,2), (10,2), (10,-2) and (0,-2).
            // When both endpoints coincide the offsets stay 0, and only the end circles show.
            xs = new int[] {x1 - w_x/2, x2 - w_x/2, x2 - w_x/2 + w_x, x1 - w_x/2 + w_x};
            ys = new int[] {y1 - w_y/2 + w_y, y2 - w_y/2 + w_y, y2 - w_y/2, y1 - w_y/2};
            g.fillPolygon(xs, ys, 4);
            // The caps use the current color, so the colored wrapper below covers them as well.
            fillCircle(g, x1, y1, width/2);
            fillCircle(g, x2, y2, width/2);
        }
    }


     public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawLine(g, x1, y1, x2, y2, width);
        g.setColor(cur);
    }


    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, Color c) {
        drawLine(g, x1, y1, x2, y2, 1, c);
    }


    /**
     * Same ring-and-filler scheme as the thick arc, applied to full ovals.
     */
    public static void drawOval(Graphics g, int x, int y, int width, int height, int strokeWidth) {
        int curx, cury, curwidth, curheight;

        curx = x - strokeWidth / 2;
        cury = y - strokeWidth / 2;
        curwidth = width + strokeWidth;
        curheight = height + strokeWidth;

        for (int i = 0; i < strokeWidth; i++) {
            g.drawOval(curx, cury, curwidth, curheight);
            if (i + 1 < strokeWidth) {
                g.drawOval(curx, cury, curwidth - 1, curheight - 1);
                g.drawOval(curx + 1, cury, curwidth - 1, curheight - 1);
                g.drawOval(curx, cury + 1, curwidth - 1, curheight - 1);
                g.drawOval(curx + 1, cury + 1, curwidth - 1, curheight - 1);

                curx++; cury++; curwidth += -2; curheight += -2;

            }
        }
    }


    public static void drawOval(Graphics g, int x, int y, int width, int height, int strokeWidth, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawOval(g, x, y, width, height, strokeWidth);
        g.setColor(cur);
    }


    public static void drawOval(Graphics g, int x, int y, int width, int height, Color c) {
        drawOval(g, x, y, width, height, 1, c);
    }


    public static void fillOval(Graphics g, int x, int y, int width, int height, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillOval(x, y, width, height);
        g.setColor(cur);
    }


    public static void drawPolygon(Graphics g, int[] xPoints, int[] yPoints, int nPoints, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.drawPolygon(xPoints, yPoints, nPoints);
        g.setColor(cur);
    }


    public static void drawPolygon(Graphics g, Polygon poly, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.drawPolygon(poly);
        g.setColor(cur);
    }


   public static void drawPolygon(Graphics g, Polygon poly, int strokeWidth, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);

        // Each edge is drawn as a thick line with round caps, so the joints between edges are
        // rounded. The modulo includes the closing edge from the last vertex back to index 0. A
        // polygon with zero points draws nothing.
        for (int i = 0; i < poly.npoints; i++)
             drawLine(g, poly.xpoints[i], poly.ypoints[i],
                      poly.xpoints[(i+1) % poly.npoints],
                      poly.ypoints[(i+1) % poly.npoints],
                      strokeWidth);
        g.setColor(cur);
    }


    public static void fillPolygon(Graphics g, int[] xPoints, int[] yPoints, int nPoints, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillPolygon(xPoints, yPoints, nPoints);
        g.setColor(cur);
    }


    public static void fillPolygon(Graphics g, Polygon poly, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillPolygon(poly);
        g.setColor(cur);
    }


    /**
     * Nested axis-aligned outlines one pixel apart leave no gaps, so no filler calls are made.
     * With strokeWidth 3 and width 10, the outlines are 13, 11 and 9 wide, starting one pixel left
     * of x.
     */
    public static void drawRect(Graphics g, int x, int y, int width, int height, int strokeWidth) {
        int curx, cury, curwidth, curheight;

        curx = x - strokeWidth / 2;
        cury = y - strokeWidth / 2;
        curwidth = width + strokeWidth;
        curheight = height + strokeWidth;

        for (int i = 0; i < strokeWidth; i++) {
            g.drawRect(curx, cury, curwidth, curheight);
            curx++; cury++; curwidth += -2; curheight += -2;
        }
    }


    public static void drawRect(Graphics g, int x, int y, int width, int height, int strokeWidth, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawRect(g, x, y, width, height, strokeWidth);
        g.setColor(cur);
    }


    public static void drawRect(Graphics g, int x, int y, int width, int height, Color c) {
        drawRect(g, x, y, width, height, 1, c);
    }



    public static void fillRect(Graphics g, int x, int y, int width, int height, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillRect(x, y, width, height);
        g.setColor(cur);
    }


    /**
     * Same ring-and-filler scheme as for arcs; arcWidth and arcHeight stay fixed on every ring
     * rather than shrinking with it.
     */
    public static void drawRoundRect(Graphics g, int x, int y, int width, int height,
                                     int arcWidth, int arcHeight, int strokeWidth)
    {
        int curx, cury, curwidth, curheight;

        curx = x - strokeWidth/2;
        cury = y - strokeWidth/2;
        curwidth = width + strokeWidth;
        curheight = height + strokeWidth;

        for (int i = 0; i < strokeWidth; i++) {
            g.drawRoundRect(curx, cury, curwidth, curheight, arcWidth, arcHeight);
            if (i + 1 < strokeWidth) {
                g.drawRoundRect(curx, cury, curwidth - 1, curheight - 1, arcWidth, arcHeight);
                g.drawRoundRect(curx + 1, cury, curwidth - 1, curheight - 1, arcWidth, arcHeight);
                g.drawRoundRect(curx, cury + 1, curwidth - 1, curheight - 1, arcWidth, arcHeight);
                g.drawRoundRect(curx + 1, cury + 1, curwidth - 1, curheight - 1, arcWidth, arcHeight);

                curx++; cury++; curwidth += -2; curheight += -2;

            }
        }
    }


    public static void drawRoundRect(Graphics g, int x, int y, int width, int height,
                                     int arcWidth, int arcHeight, int strokeWidth, Color c)
    {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        drawRoundRect(g, x, y, width, height, arcWidth, arcHeight, strokeWidth);
        g.setColor(cur);
    }



    public static void drawRoundRect(Graphics g, int x, int y, int width, int height,
                                     int arcWidth, int arcHeight, Color c)
    {
        drawRoundRect(g, x, y, width, height, arcWidth, arcHeight, 1, c);
    }


    public static void fillRoundRect(Graphics g, int x, int y, int width, int height,
                                     int arcWidth, int arcHeight, Color c)
    {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        g.setColor(cur);
    }


    /**
     * Nested rings without filler copies, as in drawRect; each ring gets its own raised or sunken
     * shading from Graphics.draw3DRect.
     */
    public static void draw3DRect(Graphics g, int x, int y, int width, int height, boolean raised, int strokeWidth) {
        int curx, cury, curwidth, curheight;

        curx = x - strokeWidth / 2;
        cury = y - strokeWidth / 2;
        curwidth = width + strokeWidth;
        curheight = height + strokeWidth;

        for (int i = 0; i < strokeWidth; i++) {
            g.draw3DRect(curx, cury, curwidth, curheight, raised);
            curx++; cury++; curwidth += -2; curheight += -2;
        }
    }


    public static void draw3DRect(Graphics g, int x, int y, int width, int height, boolean raised, int strokeWidth, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        draw3DRect(g, x, y, width, height, raised, strokeWidth);
        g.setColor(cur);
    }


    public static void draw3DRect(Graphics g, int x, int y, int width, int height, boolean raised, Color c) {
        draw3DRect(g, x, y, width, height, raised, 1, c);
    }


    public static void fill3DRect(Graphics g, int x, int y, int width, int height, boolean raised, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.fill3DRect(x, y, width, height, raised);
        g.setColor(cur);
    }



    public static void drawString(Graphics g, String str, int x, int y, Color c) {
        Color cur;

        cur = g.getColor();
        g.setColor(c);
        g.drawString(str, x, y);
        g.setColor(cur);
    }


    public static void drawString(Graphics g, String str, int x, int y, Font f) {
        Font cur;

        cur = g.getFont();
        g.setFont(f);
        g.drawString(str, x, y);
        g.setFont(cur);
    }



    /**
     * As with the char-array variant, the font is set outside and the color inside, and they are
     * restored in reverse order.
     */
    public static void drawString(Graphics g, String str, int x, int y, Font f, Color c) {
        Font cur;

        cur = g.getFont();
        g.setFont(f);
        drawString(g, str, x, y, c);
        g.setFont(cur);
    }

}
