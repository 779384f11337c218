/*
 * Modal dialog that asks for a data origin and the name of a new relation, titled for converting
 * GML to SAND. The constructor lays out the form and shows it, blocking until the dialog is
 * disposed. Afterwards the two getters return the entered strings, or null when the user
 * cancelled, closed the window or left a field empty.
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChooseDataFile extends CenteredDialog implements ActionListener {

    JButton ok, cancel;
    JTextField of, nf;
    String origin, newLoc;

    public ChooseDataFile(JFrame f) {
        super(f,"Convert GML to SAND",true);
        setup(f);
    }

    /**
     * Closing the window counts as cancelling, so both results are cleared.
     */
    void closeWindow() {
        origin = null;
        newLoc = null;
        super.closeWindow();
    }
	
    private void setup (JFrame f) {
        Container cp = this.getContentPane();
        cp.setBackground(SandFrame.backgroundColor);
        cp.setForeground(SandFrame.foregroundColor);

	origin = null;
	newLoc = null;
        cp.setLayout(new BorderLayout());

	JPanel p = new JPanel ();
	p.setLayout(new GridLayout(4,1));
	of = new JTextField("",150);
	nf = new JTextField("",150);
	p.add(new JLabel(" Data Origin (Ex. http://www.census.gov/testdata.gml) :"));
	p.add(of);
	p.add(new JLabel(" New Relation: "));
	p.add(nf);
	cp.add ("Center", p);

        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        cp.add("South", new OKCancelPanel(ok, cancel));
        this.setSize(250, 190);
        center(f);
        this.setVisible(true);
    }

    public String getOriginalLocation() 
	{ return origin; }

    public String getNewLocation() 
	{ return newLoc; }

    protected void finalize () {}

    public void actionPerformed(ActionEvent ev) {
	// Both fields must be non-empty; otherwise the values stay null from setup and the dialog
	// still closes.
	if (ev.getSource() == ok &&
			of.getText().length() > 0 &&
			nf.getText().length() > 0) {
            origin = of.getText();
            newLoc = nf.getText();
	}
	if (ev.getSource() == cancel) {
		origin = null;
		newLoc = null;
	}
        this.dispose();
    }
}
