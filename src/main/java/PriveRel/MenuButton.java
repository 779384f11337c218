/*
 * Button that reports to a single listener as soon as the mouse is pressed, sending an event with
 * id ACTION_FIRST and an empty command.
 */
package PriveRel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

class MenuButton extends JButton implements MouseListener {
    
    ActionListener al;

    MenuButton(String text) {
	super(text);
	setOpaque(false);
	al=null;
	addMouseListener(this);
    }
    
    public void mousePressed(MouseEvent evt) {
	if (al!=null) {
	    al.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, ""));
	}
    }
    
    public void mouseReleased(MouseEvent evt) {}
    public void mouseClicked(MouseEvent evt) {}
    public void mouseEntered(MouseEvent evt) {}
    public void mouseExited(MouseEvent evt) {}
    
    /**
     * Replaces any earlier listener instead of adding to the button's list; removal clears it
     * whatever the argument.
     */
    public void addActionListener(ActionListener a) { al = a; }

    public void removeActionListener(ActionListener a) { al = null; }

}
