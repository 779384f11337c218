package PriveRel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

/**
 * Example: does the part of an applet host that SandApplet needs. A frame
 * holds the applet, whose "server" parameter is the first argument; closing
 * the frame destroys the applet.
 *
 * java PriveRel.AppletHost [servername]
 */

public class AppletHost implements AppletStub {
    String server;

    AppletHost (String server) {
	this.server = server;
    }

    public String getParameter (String name) {
	// Only the "server" parameter is known; every other name gives null, as does running without
	// an argument.
	return name.equals ("server") ? server : null;
    }

    public boolean isActive () { return true; }
    /**
     * No page or browser holds the applet, so the document base, code base and context are all
     * null.
     */
    public URL getDocumentBase () { return null; }
    public URL getCodeBase () { return null; }
    public AppletContext getAppletContext () { return null; }
    public void appletResize (int width, int height) {}

    public static void main (String[] args) {
	final SandApplet applet = new SandApplet ();
	applet.setStub (new AppletHost (args.length > 0 ? args [0] : null));
	final Frame f = new Frame ("SandApplet");
	f.add (applet);
	f.addWindowListener (new WindowAdapter () {
		public void windowClosing (WindowEvent e) {
		    // The applet is destroyed before its frame is disposed.
		    applet.destroy ();
		    f.dispose ();
		}
	    });
	f.setSize (300, 100);
	f.setVisible (true);
	applet.init ();
    }
}
