package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The display tools of the browser: colours and line width of the current
 * layer, the Voronoi diagram, the busy indicator with the server's images.
 */
public class DisplayToolsTest {

    static int rgb (Color c) {
	return c.getRGB () & 0xffffff;
    }

    @Test
    void setsTheColoursOfTheCurrentLayer () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	Frames.command (f, "Colours...");
	BlendedColorPicker p = Frames.showing (BlendedColorPicker.class);
	SwingUtilities.invokeAndWait (() -> { p.choiceFirst.setSelectedIndex (3); p.choiceLast.setSelectedIndex (6); p.ok.doClick (); });
	assertEquals (rgb (Color.yellow), Frames.pixel (f, 10, 10));       // inside Alpha, filled with the last colour
	assertEquals (Color.red, f.currentLayer.colorD);

	Frames.command (f, "Colours...");
	BlendedColorPicker cancelled = Frames.showing (BlendedColorPicker.class);
	SwingUtilities.invokeAndWait (() -> { cancelled.choiceLast.setSelectedIndex (1); cancelled.cancel.doClick (); });
	assertEquals (rgb (Color.yellow), Frames.pixel (f, 10, 10));
	f.clean_and_exit ();
    }

    @Test
    void widensAndThinsTheLinesOfTheCurrentLayer () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	Point edge = f.dt.cs.transformPoint (5, 20);                        // Alpha's west edge
	for (int i = 0; i < 3; i++) Frames.command (f, "Wider lines");
	Frames.settle (f);
	assertEquals (4, f.widthLabel.getLineWidth ());
	assertEquals (rgb (Color.black), Frames.pixelAt (f, edge.x + 1, edge.y));
	for (int i = 0; i < 5; i++) Frames.command (f, "Thinner lines");
	Frames.settle (f);
	assertEquals (1, f.widthLabel.getLineWidth ());
	assertEquals (rgb (Color.lightGray), Frames.pixelAt (f, edge.x + 1, edge.y));
	f.clean_and_exit ();
    }

    /** Whether the map shows the colour within two pixels of a point of the world. */
    static boolean near (SandFrame f, double x, double y, Color c) throws Exception {
	Frames.settle (f);
	Point p = f.dt.cs.transformPoint (x, y);
	for (int i = -2; i <= 2; i++)
	    for (int j = -2; j <= 2; j++)
		if (Frames.pixelAt (f, p.x + i, p.y + j) == rgb (c)) return true;
	return false;
    }

    @Test
    void drawsTheVoronoiDiagramOfThePointsInView () throws Exception {
	StandIn.connect ().insertIntoCatalog ("towns", "planar");
	SandFrame f = Frames.open ("towns", "-server", "localhost");
	Frames.command (f, "Voronoi");
	Frames.settle (f);
	assertEquals ("Voronoi diagram of 7 points.", f.status.getText ());
	// the edge between Pellbrook (75,70) and Orriston (80,62) crosses the middle of the two
	assertTrue (near (f, 77.5, 66, Color.red));
	assertFalse (near (f, 75, 66, Color.red));
	SwingUtilities.invokeAndWait (() -> f.clicked (new DPoint (25, 70)));   // Norrowby alone in view
	SwingUtilities.invokeAndWait (() -> f.clicked (new DPoint (25, 70)));
	Frames.command (f, "Voronoi");
	Frames.settle (f);
	assertEquals ("The Voronoi diagram needs at least two points in view.", f.status.getText ());
	f.clean_and_exit ();
    }

    @Test
    void drawsTheSphericalVoronoiDiagramOfSphericalPoints () throws Exception {
	SandFrame f = Frames.open ("cities", "-server", "localhost");
	Frames.command (f, "Voronoi");
	// the edge between Port Meridian and Sunhaven crosses the middle of the great circle arc between them
	Point3d a = new DSPoint (-0.1, 51.5).ConvertLongLat2P3d (), b = new DSPoint (-43.2, -22.9).ConvertLongLat2P3d ();
	DSPoint middle = new Point3d (a.x + b.x, a.y + b.y, a.z + b.z).convertXYZ2LatLong ();
	assertTrue (near (f, middle.x, middle.y, Color.red));
	f.clean_and_exit ();

	// two points on the equator a quarter apart: the divider is the great circle x = y
	DSPoint[] two = {new DSPoint (0, 0), new DSPoint (90, 0)};
	for (DSLine l : new SVoronoi (two, new DRectangle (-180, -90, 360, 180)).getLines ())
	    for (DSPoint p : new DSPoint[] {l.p1, l.p2}) {
		Point3d q = p.ConvertLongLat2P3d ();
		assertEquals (q.x, q.y, 1e-6, p.toASCII ());
	    }
    }

    @Test
    void theBusyIndicatorShowsTheServersImagesAndEndsOff () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	assertEquals (16, f.busy.getIcon ().getIconWidth ());
	assertEquals (16, f.busy.getDisabledIcon ().getIconHeight ());
	assertEquals (0, f.busy.counter);
	assertFalse (f.busy.isEnabled ());
	assertSame (f.images.get ("stop.gif"), ((ImageIcon) f.busy.getDisabledIcon ()).getImage (), "idle shows the stop image");
	assertSame (f.images.get ("busy.gif"), ((ImageIcon) f.busy.getIcon ()).getImage (), "busy shows the busy image");
	f.clean_and_exit ();
    }

    @Test
    void anImageFillsItsBoxWhereverItIs () {
	BufferedImage red = new BufferedImage (4, 4, BufferedImage.TYPE_INT_RGB), screen = new BufferedImage (100, 100, BufferedImage.TYPE_INT_RGB);
	java.awt.Graphics g = red.getGraphics ();
	g.setColor (Color.red);
	g.fillRect (0, 0, 4, 4);
	CoordSystem cs = new CoordSystem (new DRectangle (0, 0, 100, 100), new DRectangle (0, 0, 100, 100));
	cs.setDimensions (new Dimension (100, 100), screen);
	DImage d = new DImage ();
	d.image = red;
	d.width = d.height = 4;
	d.box = new DRectangle (60, 10, 30, 20);
	cs.drawImage (d);
	assertEquals (rgb (Color.red), screen.getRGB (80, 80) & 0xffffff);  // the world's (80, 20)
	assertEquals (0, screen.getRGB (40, 50) & 0xffffff);
    }
}
