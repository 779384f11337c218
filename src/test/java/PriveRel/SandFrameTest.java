package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Starting the browser, as an application and as an applet, opening a
 * relation and moving about the map.
 */
public class SandFrameTest {

    @Test
    void startsConnectedWithTheAboutBox () throws Exception {
	StandIn.start ();
	Hashtable props = new Hashtable ();
	props.put ("-server", "localhost");
	SwingUtilities.invokeAndWait (() -> new testcenter ().execute (props));
	SandFrame f = null;
	for (Frame w : Frame.getFrames ())
	    if (w instanceof SandFrame && w.isShowing ()) f = (SandFrame)w;
	assertNotNull (f);
	assertNotNull (Frames.showing (WelcomePanel.class));
	assertEquals (2, f.comm.getCatalogList ().length);
	f.dispose ();
	f.comm.close ();
    }

    @Test
    void startsWithoutAServerSaysSoAndExits () throws Exception {
	Hashtable props = new Hashtable ();
	props.put ("-server", "nosuchhost.invalid");
	boolean[] ended = {false};
	testcenter main = new testcenter () { public void shutdown () { ended [0] = true; } };
	SwingUtilities.invokeAndWait (() -> main.execute (props));
	SandFrame f = null;
	for (Frame w : Frame.getFrames ())
	    if (w instanceof SandFrame && w.isShowing () && ((SandFrame)w).comm == null) f = (SandFrame)w;
	assertTrue (f.status.getText ().startsWith ("Cannot reach the server. java.net.UnknownHostException"), f.status.getText ());
	Frames.command (f, "Exit");
	SwingUtilities.invokeAndWait (() -> {});
	assertFalse (f.isShowing ());
	assertTrue (ended [0]);
    }

    @Test
    void anOddNumberOfWordsPrintsTheUsage () {
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream ();
	System.setOut (new PrintStream (printed));
	try {
	    testcenter.main (new String[] {"-server"});
	} finally {
	    System.setOut (out);
	}
	assertTrue (printed.toString ().startsWith ("PriveRel Parameters:"));
    }

    @Test
    void theAppletOpensTheFrameAndDestroyClosesIt () throws Exception {
	StandIn.start ();
	SandApplet applet = new SandApplet ();
	applet.setStub (new AppletHost ("localhost"));
	SwingUtilities.invokeAndWait (applet::init);
	assertTrue (applet.sf.isShowing ());
	CommModulEncode comm = (CommModulEncode)applet.sf.comm;
	SwingUtilities.invokeAndWait (applet::destroy);
	assertFalse (applet.sf.isShowing ());
	assertTrue (comm.socket.isClosed ());
    }

    @Test
    void opensACatalogEntryWithItsAutoDisplayedRelations () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	// demo and the two relations it auto-displays, then the highlight layer
	assertEquals (4, f.dt.lys.size ());
	assertEquals (Color.blue.getRGB () & 0xffffff, Frames.pixel (f, 30, 35));      // the town Tarnwick
	assertEquals (Color.lightGray.getRGB () & 0xffffff, Frames.pixel (f, 10, 10)); // inside Alpha
	assertEquals (Color.red.getRGB () & 0xffffff, Frames.pixel (f, 40, 25));       // on East Road
	assertEquals (SandFrame.backgroundColor.getRGB () & 0xffffff, Frames.pixel (f, 50, 2));
	f.clean_and_exit ();
    }

    @Test
    void zoomsAboutAClickAndPansWithTheScrollBars () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	double width = f.dt.cs.getView ().width;
	SwingUtilities.invokeAndWait (() -> f.clicked (new DPoint (25, 25)));
	DRectangle view = f.dt.cs.getView ();
	assertEquals (width / 2, view.width, 1e-9);
	assertEquals (25, view.x + view.width / 2, 1e-9);
	assertEquals (Color.blue.getRGB () & 0xffffff, Frames.pixel (f, 20, 20));      // Quillmere

	// a quarter of the world to the east: the part still in view moves, the rest is drawn
	SwingUtilities.invokeAndWait (() -> f.dt.hor.setValue (250));
	assertEquals (25, f.dt.cs.getView ().x, 1e-9);
	assertEquals (Color.blue.getRGB () & 0xffffff, Frames.pixel (f, 30, 35));      // Tarnwick
	assertEquals (Color.lightGray.getRGB () & 0xffffff, Frames.pixel (f, 60, 10)); // inside Beta
	assertEquals (Color.red.getRGB () & 0xffffff, Frames.pixel (f, 65, 25));       // on East Road

	Frames.command (f, "Zoom out");
	Frames.settle (f);
	SwingUtilities.invokeAndWait (() -> f.clicked (new DPoint (50, 50)));
	assertEquals (width, f.dt.cs.getView ().width, 1e-9);
	f.clean_and_exit ();
    }

    @Test
    void aLayerRefillsTheGapBetweenTwoWindowsItLoaded () {
	DRectangle world = new DRectangle (0, 0, 100, 100);
	BufferedImage image = new BufferedImage (100, 100, BufferedImage.TYPE_INT_RGB);
	CoordSystem cs = new CoordSystem (world, world);
	cs.setDimensions (new Dimension (100, 100), image);
	DPoint[] towns = {new DPoint (10, 10), new DPoint (50, 10), new DPoint (90, 10)};
	Layer l = new Layer ("towns", world) {
		public boolean refill (DRectangle r) {
		    for (DPoint p : towns) if (r.contains (p)) drawFull (p);
		    return true;
		}
	    };
	l.setDrawColor (Color.red);
	for (double x : new double[] {0, 80, 40})
	    l.ReDoLayerNonAreal (new DRectangle (x, 0, 20, 20), null, cs, null);
	Point p = cs.transformPoint (50, 10);
	assertEquals (Color.red.getRGB (), image.getRGB (p.x, p.y), "the town between the two first windows is missing");
    }
}
