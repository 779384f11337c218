/*
 * Modal dialog that lists names from a CommModule and lets the user pick one. In catalog mode it
 * lists catalogs; choosing one passes it to chooseCatalogEntry, whose result becomes the relation
 * name while the catalog is kept as the database name. Otherwise it lists relations directly. The
 * dialog is shown and blocks inside the constructor, so getRelationName and getDBName are read
 * after it returns.
 */
package PriveRel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ChooseRelation extends CenteredDialog implements ActionListener {

    JList lst;
    JButton ok, cancel;
    String response;
    String dbName = null;
    boolean cat;
    boolean changedir;
    CommModule cm;
    
    /**
     * The shorter constructors default to relation mode and to changedir true.
     */
    public ChooseRelation(JFrame f, CommModule cm) {
	this (f,cm,false);
    }

    public ChooseRelation(JFrame f, CommModule cm, boolean c) {
        this(f,cm,c,true);
    }
    
    public ChooseRelation(JFrame f, CommModule cm, boolean c, boolean changedir) {
        super(f,"Choose Relation",true);
	this.cm = cm;
	this.cat = c;
	this.changedir = changedir;
        setup(f);
    }

    void closeWindow() {
        response = null;
        super.closeWindow();
    }
	
    private void setup (Frame f) {
        response = null;
        Container cp = this.getContentPane();
        cp.setBackground(SandFrame.backgroundColor);
        cp.setForeground(SandFrame.foregroundColor);

	String[] ms = null;
	// An empty catalog list falls back to the relation list and turns catalog mode off, so the OK
	// handler then treats the selection as a relation.
	if (cat) {
	    ms = cm.getCatalogList();
		if (ms.length == 0) {
	    	  ms = cm.getRelationList();
		  cat = false;
		}
	}
	else ms = cm.getRelationList();	
        lst = new JList(ms);
	lst.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cp.setLayout(new BorderLayout());
        cp.add("North", new JLabel("Choose relation:"));
	cp.add ("Center", new JScrollPane(lst));
        ok = new JButton("OK");
        cancel = new JButton("Cancel");
        ok.addActionListener(this);
        cancel.addActionListener(this);
        cp.add("South", new OKCancelPanel(ok, cancel));
        this.setSize(200, 300);
        center(f);
        this.setVisible(true);
    }

    public String getRelationName() 
	{ return response; }

    public String getDBName()
	{ return dbName; }

    protected void finalize () {}

    public void actionPerformed(ActionEvent ev) {
	if (ev.getSource() == ok) {
	    // getSelectedValue is null when nothing is selected, which leaves response null and skips
	    // the catalog lookup.
	    response = (String)lst.getSelectedValue();
	    if(cat && response != null) {
		// response is a db and we should get the relation from it
		dbName = response;
		response = cm.chooseCatalogEntry(dbName, changedir); 
	    }
	}
	if (ev.getSource() == cancel)
		response = null;
	this.setVisible(false);
        this.dispose();
    }
}
