package PriveRel;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Test helper: drives a SandFrame connected to the stand-in the way a user
 * does, through its menu commands and dialogs, and reads the map it draws.
 */
public class Frames {

    /** A frame started as testcenter starts it, with the given settings. */
    static SandFrame start (String... settings) throws Exception {
	StandIn.start ();
	Hashtable props = new Hashtable ();
	for (int i=0; i<settings.length; i+=2)
	    props.put (settings [i], settings [i+1]);
	SandFrame f = new SandFrame (() -> {}, props);
	SwingUtilities.invokeAndWait (f::initComponents);
	return f;
    }

    /** A frame showing a catalog entry, chosen in the Open dialog. */
    static SandFrame open (String entry, String... settings) throws Exception {
	SandFrame f = start (settings);
	choose (f, entry);
	return f;
    }

    /** Opens a catalog entry in a running frame through the Open dialog. */
    static void choose (SandFrame f, String entry) throws Exception {
	command (f, "Open...");
	ChooseRelation cr = showing (ChooseRelation.class);
	SwingUtilities.invokeAndWait (() -> { cr.lst.setSelectedValue (entry, true); cr.ok.doClick (); });
	settle (f);
    }

    /** Chooses a menu item; its dialogs are left for the test to answer. */
    static void command (SandFrame f, String item) {
	SwingUtilities.invokeLater (() -> f.actionPerformed (new ActionEvent (f, 0, item)));
    }

    /** Waits for a window of the given class to show. */
    static <T extends Window> T showing (Class<T> c) throws Exception {
	for (int i=0; i<100; i++, Thread.sleep (100))
	    for (Window w : Window.getWindows ())
		if (c.isInstance (w) && w.isShowing ()) return c.cast (w);
	throw new AssertionError ("no " + c.getName () + " showing");
    }

    /** Waits until the menu command has run and the map is drawn. */
    static void settle (SandFrame f) throws Exception {
	SwingUtilities.invokeAndWait (() -> {});
	do {
	    Thread.sleep (300);
	    synchronized (f.dt) {}
	} while (!f.dt.queue.isEmpty ());
    }

    /** The colour the map shows at a point of the world. */
    static int pixel (SandFrame f, double x, double y) throws Exception {
	settle (f);
	Point p = f.dt.cs.transformPoint (x, y);
	return pixelAt (f, p.x, p.y);
    }

    /** The colour the map shows at a pixel. */
    static int pixelAt (SandFrame f, int x, int y) {
	BufferedImage im = new BufferedImage (f.dt.canvas.getWidth (), f.dt.canvas.getHeight (), BufferedImage.TYPE_INT_RGB);
	f.dt.cs.drawImage (im.getGraphics ());
	return im.getRGB (x, y) & 0xffffff;
    }
}
