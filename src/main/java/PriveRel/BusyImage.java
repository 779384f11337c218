/*
 * Busy indicator label that shows the busy icon and a wait cursor on its frame while any on call
 * is still unmatched by off.
 */
package PriveRel;

import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

class BusyImage extends JLabel {
    int counter;
    JFrame f;
    
    BusyImage(ImageIcon stopImage, ImageIcon busyImage, JFrame f) {
        this.f = f;
        counter = 0;
        setIcon(busyImage);
        setDisabledIcon(stopImage);
        setSize(stopImage.getIconWidth(), stopImage.getIconHeight());
        setEnabled(false);
        setVisible(true);
    }

    synchronized void on() {
        // The counter nests calls: only the first on and the matching final off change the cursor
        // and the icon.
        if(counter++ == 0) {
            f.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setEnabled(true);
        }
    }

    synchronized void off() {
        if(--counter == 0) {
            f.setCursor(Cursor.getDefaultCursor());
            setEnabled(false);
        }
    }
}
