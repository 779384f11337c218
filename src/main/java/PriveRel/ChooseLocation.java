/*
 * Modal dialog asking for a new data location string. It is shown inside the constructor, which
 * blocks until the dialog is disposed. getLocationName then returns the entered text, or null
 * after Cancel, after closing the window, or after OK on an empty field.
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ChooseLocation extends CenteredDialog implements ActionListener {

    JTextField loc;
    JButton ok, cancel;
    String newLoc;

    public ChooseLocation(JFrame f) {
        super(f,"Set Data Location",true);
        setup(f);
    }

    /**
     * Closing the window clears the result the same way Cancel does.
     */
    void closeWindow() {
        newLoc = null;
        super.closeWindow();
    }
	
    private void setup (JFrame f) {
        Container cp = this.getContentPane();

	newLoc = null;
        cp.setLayout(new BorderLayout());
        loc = new JTextField("",50);
        cp.add("North", new JLabel(" New Location: "));
	cp.add ("Center", loc);
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        cp.add("South", new OKCancelPanel(ok, cancel));
        this.setSize(200, 100);
        center(f);
        this.setVisible(true);
    }

    public String getLocationName() 
	{ return newLoc; }

    protected void finalize () {}

    public void actionPerformed(ActionEvent ev) {
	// An empty field keeps newLoc null, so OK with no text behaves like Cancel.
	if (ev.getSource() == ok &&
			loc.getText().length() > 0) {
            newLoc = loc.getText();
	}
	if (ev.getSource() == cancel)
		newLoc = null;
        this.dispose();
    }
}
