package PriveRel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Accessory label showing the current drawing line width.
 *
 * @see SandFrame
 */

public class LineWidthLabel extends JPanel {

    private int width;

    /**
     * Constructs a LineWidthLabel with logical sizes set.
     *
     * @param w - initial width to show
     */
    public LineWidthLabel (int w) {
	width = w;
	setBackground (SandFrame.backgroundColor);
	// Preferred logical size; a layout manager may still resize the panel.
	setSize (30, 20);
    }


    /**
     * Sets the width of the line to display and repaints.
     *
     * @param w - line width
     */
    public void setLineWidth (int w) {
	width = w;
	repaint();
    }


    /**
     * Gets the width of the line to display.
     *
     */
    public int getLineWidth() {
	return width;
    }


    /**
     * Paints the background and a horizontal bar of the current width,
     * centered vertically.
     *
     * @param g - graphics context
     */
    public void paintComponent (Graphics g) {
	g.setColor (SandFrame.backgroundColor);
	g.fillRect (0, 0, getSize().width, getSize().height);
	g.setColor (Color.black);
	// The bar's top is height/2 - width/2; height 20 and width 4 fill rows 8 to 11. A width larger
	// than the panel is clipped.
	g.fillRect (0, getSize().height/2-width/2, getSize().width, width);
    }
}
