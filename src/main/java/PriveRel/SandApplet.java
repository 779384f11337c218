/*
 * Applet that hands its optional "server" parameter to a new SandFrame in init and asks that frame
 * to clean up in destroy; shutdown does nothing.
 */
package PriveRel;

import java.applet.Applet;
import java.awt.Label;
import java.util.Hashtable;

public class SandApplet extends Applet implements Shutdownable {
    SandFrame sf;

    Label oldbrowser = new Label("Your browser doesn't support Java 1.1, please upgrade.");

    public void init() {
	removeAll();

	Hashtable ht = new Hashtable();

	if (getParameter("server") != null) ht.put("server", getParameter("server"));

	sf = new SandFrame(this, ht);
	sf.initComponents();
    }

    public void destroy() {
        // sf stays null if destroy runs before init.
        if (sf != null) {
          sf.clean_and_exit();
        }
    }

    public void shutdown() {
    }


}
