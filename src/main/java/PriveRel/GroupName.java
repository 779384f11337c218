/*
 * Dialog that asks for a filename and shows itself from its constructor. It keeps the typed text
 * for getName once OK is pressed. An empty entry, Cancel, or a disallowed character leaves the
 * result null.
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 *
 *  Box to get name for Saving.
 *
 */

public class GroupName extends CenteredDialog implements ActionListener {

    String result;
    JButton ok;
    JButton cancel;
    XCTextField nameTF;
    boolean includeDirectoryName; //flag: if false, only letters and digits are accepted


    GroupName(JFrame f) {
        this(f, false);
    }


    GroupName(JFrame f, boolean includeDirectoryName) {
        super(f, "Save...", true);
        this.includeDirectoryName = includeDirectoryName;
        result = null;
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("North", new JLabel("Enter filename:"));
        nameTF = new XCTextField(20, includeDirectoryName);
        contentPane.add("Center", nameTF);
        ok = new JButton("OK");
        ok.addActionListener(this);
        cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        contentPane.add("South", new OKCancelPanel(ok, cancel));
        pack();
        center(f);
        setVisible(true);
    }


    /**
     * Any button closes the dialog. With includeDirectoryName false, the whole name is rejected if
     * any character is not a letter or digit: "map1" is kept, but "map_1" becomes null.
     */
    public void actionPerformed(ActionEvent evt) {
        dispose();
        if (evt.getSource() == ok && nameTF.getText().length()>0) {
            result = nameTF.getText();
            if ( !includeDirectoryName) {
	      for (int i=0;i<result.length();++i) {
		if (!Character.isLetterOrDigit(result.charAt(i))){
		  result=null;
		  return;
		}
	      }
	    }
        }
    }



    /**
     * Null unless OK accepted a name.
     */
    public String getName() {
        return result;
    }
}
