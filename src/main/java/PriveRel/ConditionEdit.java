/*
 * Builds a condition string from a first attribute, a comparison operator, and either a second
 * attribute or literal text. The dialog is created hidden and reused: display loads the attribute
 * lists and shows it, and actionPerformed writes the result and hides it again. Callers read
 * getResult afterwards, where an empty string means Cancel or a closed window. For example,
 * choosing age, >= and value 30 gives: age >= "30".
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A specify condition dialog: an attribute, a comparison operator and
 * either a second attribute or a literal value.
 */

public class ConditionEdit
    extends CenteredDialog
    implements ActionListener {

    JComboBox atr1;
    JComboBox atr2;
    JComboBox logOp;
    JTextField valueTF;

    ButtonGroup cbg;
    JCheckBox choice, value;

    JButton ok, cancel;

    /**
     * Compared by reference in display to decide whether the combo boxes need refilling.
     */
    String[] prevattrs;
    JPanel top;
    
    /**
     * Null until the first button press or close, then either empty or a full condition.
     */
    String result;
    
    /**
     * The operators offered, in menu order; the chosen one is copied into the result unchanged.
     */
    String[] ops = { "==", "!=", "<", ">", "<=", ">=" };

    ConditionEdit(JFrame parent) {
        super(parent, "Specify condition...", true);

        Container contentPane = getContentPane();
        contentPane.setBackground(SandFrame.backgroundColor);
        contentPane.setForeground(SandFrame.foregroundColor);

        prevattrs = null;
	
        contentPane.setLayout(new BorderLayout());
	
        top = new JPanel();
        top.setOpaque(false);
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        
        atr1 = new JComboBox();
        atr1.setOpaque(false);
        atr2 = new JComboBox();
        atr2.setOpaque(false);
        logOp = new JComboBox(ops);
        logOp.setOpaque(false);

        top.add(atr1);
        top.add(logOp);
        
        
        JPanel bottomshell = new JPanel();
        bottomshell.setOpaque(false);
        bottomshell.setLayout(new GridLayout(2,2));

        // The group keeps the two check boxes exclusive, and choice starts selected, so comparing
        // against a second attribute is the default.
        cbg = new ButtonGroup();
        choice = new JCheckBox("attribute");
        choice.setSelected(true);
        value = new JCheckBox("value");
        cbg.add(choice);
        cbg.add(value);

        valueTF = new JTextField();

        bottomshell.add(choice);
        bottomshell.add(atr2);
        bottomshell.add(value);
        bottomshell.add(valueTF);
        
        top.add(bottomshell);
        contentPane.add("North", top);
        
        ok = new JButton("OK");
        ok.addActionListener(this);
        cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        contentPane.add("South", new OKCancelPanel(ok, cancel));
	
        pack();

        center(parent);

        // Kept hidden until display is called.
        setVisible(false);
    }

    public void display(String[] attrs) {
        // An identical array object skips the refill and keeps the earlier selections. A new array
        // with the same contents still clears and refills both combos.
        if (prevattrs != attrs) {
            atr1.removeAllItems();
            atr2.removeAllItems();
            for (int i = 0; i < attrs.length; i++) {
                atr1.addItem(attrs[i]);
                atr2.addItem(attrs[i]);
            }
            prevattrs = attrs;
            top.revalidate();
        }
        // Resized on every call so the window fits the current attribute names.
        setSize(getPreferredSize());
        setVisible(true);
    }

    public void actionPerformed(ActionEvent evt1) {
        // Cleared first so any source other than OK leaves an empty result.
        result = "";
        if (evt1.getSource() == ok) {
            result = 
                atr1.getSelectedItem() + " " + logOp.getSelectedItem() + " ";
	    
            if (value.isSelected()) {
                // The typed text is wrapped in double quotes as entered; a second attribute is
                // inserted bare.
                result = result + "\"" + valueTF.getText() + "\"";
            }
            else {
                result = result + atr2.getSelectedItem();
            }
        }
        // Hidden rather than disposed so the same dialog can be shown again.
        setVisible(false);
    }

    void closeWindow() {
        result = "";
        super.closeWindow();
    }

    public String getResult() {
        return result;
    }
}
