package PriveRel;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The row of OK and Cancel buttons at the bottom of a dialog. The dialog
 * listens to the buttons itself.
 */

class OKCancelPanel extends JPanel {

    OKCancelPanel (JButton ok, JButton cancel) {
	setBackground (SandFrame.backgroundColor);
	add (ok);
	add (cancel);
    }
}
