package PriveRel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

class CenteredDialog extends JDialog {
    // Dialog class that can center itself with respect to a parent
    // component.  Subclasses may override closeWindow () to react to
    // the window being closed.

    CenteredDialog(JFrame f, String s, boolean b) {
	super(f, s, b);
	// A window-manager close goes through closeWindow so that subclasses can clear their results.
	this.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent evt) {
		closeWindow();
	    }
        });
    }

    void closeWindow() {
	// may be overridden
	this.dispose();
    } 
    
    /**
     * Call this after the size is final. A dialog larger than c gets negative offsets and extends
     * above and to the left of it.
     */
    void center(Component c) {
	Point xyLocation = c.getLocation();
	Dimension containerSize = c.getSize();
	Dimension localSize = getSize();
	
	xyLocation.translate((containerSize.width - localSize.width) / 2,
			     (containerSize.height - localSize.height) / 2);
	setLocation(xyLocation);
    }
}
