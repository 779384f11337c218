/*
 * Modal dialog that lets the user pick a first and a last color from two combo boxes of named
 * colors. The constructor builds both lists, preselects the given colors and shows the dialog.
 * Because the dialog is modal, setVisible blocks until OK, Cancel or closing the window disposes
 * it. actionPerformed records whether OK was pressed, and reportColors, called afterwards, reads
 * the Color out of each selected entry or returns null when the dialog was not confirmed.
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class BlendedColorPicker extends CenteredDialog implements ActionListener {
    JButton ok, cancel;
    JComboBox choiceFirst, choiceLast;
    boolean resultValid;

    /**
     * Each entry is a two-element array of a Color and its name, so callers read the color as
     * element 0 of the selected item.
     */
    JComboBox getColorChoice(Color lastChoice) {
        Object[] data = {
            new Object[] {Color.gray, "gray"},
            new Object[] {Color.white, "white"},
            new Object[] {Color.orange, "orange"},
	    new Object[] {Color.red, "red"},
            new Object[] {Color.blue, "blue"},
	    new Object[] {Color.yellow, "yellow"},
	    new Object[] {Color.magenta, "magenta"},
            new Object[] {Color.cyan, "cyan"},
            new Object[] {Color.pink, "pink"},
	    new Object[] {Color.black, "black"},
	    new Object[] {Color.green, "green"},
	    new Object[] {Color.lightGray, "lightGray"}
        };

        JComboBox choice = new JComboBox(data);
        // select last used color
        if(lastChoice != null) {
        	for(int i=0 ; i<data.length ; i++) {
        		Object[] arr = (Object[])data[i];
        		// Color.equals compares RGB values, so any color equal to a listed one selects
        		// that entry; a color not in the table leaves the box on its first entry.
        		if(lastChoice.equals(arr[0])) {
        			choice.setSelectedItem(arr);
        			break;
        		}
        	}
        }
        choice.setRenderer(new ColorRenderer());
        return choice;
    }
    
    BlendedColorPicker(JFrame f, Color c1, Color c2) {
        super(f, "Blended Color Picker...", true);

        Container cp = this.getContentPane();
        cp.setBackground(SandFrame.backgroundColor);
        cp.setForeground(SandFrame.foregroundColor);
        cp.setLayout(new BorderLayout());

        choiceFirst = getColorChoice(c1);
        choiceLast = getColorChoice(null);
        // put the given default last color first
        choiceLast.insertItemAt(new Object[]{c2, "Default"}, 0);
        // Index 0 is the inserted entry, so the passed-in c2 is preselected even when it is not
        // one of the named colors.
        choiceLast.setSelectedIndex(0);
        
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setLayout(new GridLayout(2, 2));
        p.add(new JLabel("First color:"));
        p.add(choiceFirst);
        p.add(new JLabel("Last color:"));
        p.add(choiceLast);

        cp.add("North", p);
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        cp.add("South", new OKCancelPanel(ok, cancel));

        resultValid = false;
        this.pack();
        center(f);
	this.setVisible(true);
    }

    public void actionPerformed(ActionEvent ev) {
        resultValid = (ev.getSource() == ok);
	this.setVisible(false);
        this.dispose();
    }

    public Color[] reportColors() {
        if(!resultValid) return null;
	
        Color[] cps = new Color[2];
        cps[0] = (Color)(((Object[])choiceFirst.getSelectedItem())[0]);
        cps[1] = (Color)(((Object[])choiceLast.getSelectedItem())[0]);
        return cps;
    }
}
