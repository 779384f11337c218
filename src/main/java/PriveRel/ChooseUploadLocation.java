/*
 * Shows a dialog that asks for an upload location, a return email address and a remote relation
 * name, then exposes the three entries through getters. The constructor builds the form and shows
 * it, so the caller reads the getters once construction returns. The values are set only when OK
 * is pressed with all three fields filled. Cancel, closing the window, or OK with any field empty
 * leaves them null.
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

public class ChooseUploadLocation 
    extends CenteredDialog
    implements ActionListener {

    JButton ok, cancel;
    /**
     * ul, em and rn are the text fields placed under the labels for location, email and relation
     * name.
     */
    JTextField ul;
    JTextField em;
    JTextField rn;

    /**
     * Results read by the getters; null means nothing was accepted.
     */
    String relName;
    String newLoc;
    String emailAddress;

    
    public ChooseUploadLocation(JFrame parent) {
        super(parent,"Upload Relation",true);
        setup(parent);
    }

    /**
     * Clears the results so that closing the window reads the same as Cancel.
     */
    void closeWindow() {
        relName = null;
        newLoc = null;
        emailAddress = null;
        super.closeWindow();
    }
	
    private void setup(JFrame parent) {

        Container contentPane = getContentPane();
        contentPane.setBackground(SandFrame.backgroundColor);
        contentPane.setForeground(SandFrame.foregroundColor);
        // The results start null, so an OK press with an empty field leaves nothing set.
        relName = null;
        newLoc = null;
        emailAddress = null;

        contentPane.setLayout(new BorderLayout());
        
        JPanel mid = new JPanel();
        // Six rows and one column put each label directly above its field.
        mid.setLayout(new GridLayout(6,1));
        ul = new JTextField("", 50);
        em = new JTextField("", 50);
        rn = new JTextField("", 50);
        mid.add(new JLabel(" New Upload Location: "));
        mid.add(ul);
        mid.add(new JLabel(" Return Email Address: "));
        mid.add(em);
        mid.add(new JLabel(" Remote Relation Name: "));
        mid.add(rn);

        contentPane.add("Center",mid);
	
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        contentPane.add("South",new OKCancelPanel(ok,cancel));

        setSize(300, 270);


        center(parent);

        // Shown last, after sizing and centering on the parent.
        setVisible(true);
    }

    public String getLocationName() {
        return newLoc;
    }
    
    public String getRelationName() {
        return relName;
    }
    
    public String getEmailAddress() {
        return emailAddress;
    }
    
    protected void finalize () { }

    public void actionPerformed(ActionEvent evt1) {
        // All three fields must be non-empty; otherwise OK falls through to dispose with the
        // results left as they were.
        if (evt1.getSource() == ok &&
            ul.getText().length() > 0 &&
            rn.getText().length() > 0 &&
            em.getText().length() > 0) {
            relName = rn.getText();
            newLoc = ul.getText();
            emailAddress = em.getText();
        }
        if (evt1.getSource() == cancel) {
            relName = null;
            newLoc = null;
            emailAddress = null;
        }
        // The dialog is disposed for either button, so it is not reused.
        dispose();
    }
}
