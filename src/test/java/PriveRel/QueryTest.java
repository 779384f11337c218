package PriveRel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The query jobs of the browser: select by condition, save the selection,
 * browse tuples first/next, and the nearest tuple.
 */
public class QueryTest {
    static final int MAGENTA = SandFrame.highlightColor.getRGB () & 0xffffff;

    /** Answers the condition dialog with attribute, operator and value. */
    static void condition (SandFrame f, String attribute, String op, String value) throws Exception {
	Frames.command (f, "Select...");
	ConditionEdit ce = Frames.showing (ConditionEdit.class);
	SwingUtilities.invokeAndWait (() -> {
		ce.atr1.setSelectedItem (attribute);
		ce.logOp.setSelectedItem (op);
		ce.value.setSelected (true);
		ce.valueTF.setText (value);
		ce.ok.doClick ();
	    });
	Frames.settle (f);
    }

    @Test
    void selectsByConditionWithinTheViewAndSavesTheSelection () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	condition (f, "num", ">", "2");
	assertEquals (2, f.comm.getLength (f.selection));                 // Gamma and Delta
	assertEquals (MAGENTA, Frames.pixel (f, 5, 70));                   // Gamma's west edge
	assertNotEquals (MAGENTA, Frames.pixel (f, 5, 20));                // Alpha's is not selected

	Frames.command (f, "Select...");
	ConditionEdit ce = Frames.showing (ConditionEdit.class);
	SwingUtilities.invokeAndWait (() -> ce.cancel.doClick ());
	Frames.settle (f);
	assertEquals (2, f.comm.getLength (f.selection));

	Frames.command (f, "Save selection...");
	GroupName refused = Frames.showing (GroupName.class);
	SwingUtilities.invokeAndWait (() -> { refused.nameTF.setText ("high_num"); refused.ok.doClick (); });
	Frames.settle (f);
	assertTrue (f.status.getText ().startsWith ("Not saved"));

	Frames.command (f, "Save selection...");
	GroupName gn = Frames.showing (GroupName.class);
	KeyEvent left = new KeyEvent (gn.nameTF, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
	gn.nameTF.getKeyListeners () [0].keyPressed (left);
	assertFalse (left.isConsumed (), "the caret keys are refused");
	SwingUtilities.invokeAndWait (() -> { gn.nameTF.setText ("highnum"); gn.ok.doClick (); });
	Frames.settle (f);
	assertEquals ("Saved the selection as highnum.", f.status.getText ());
	assertTrue (Arrays.asList (f.comm.getRelationList ()).contains ("highnum"));
	assertEquals (2, f.comm.getLength ("highnum"));
	f.comm.drop ("highnum");

	String temporary = f.selection.relName;
	f.clean_and_exit ();
	CommModulEncode comm = StandIn.connect ();
	assertEquals ("", comm.openTable (temporary));                    // dropped when the frame closed
	comm.close ();
    }

    @Test
    void browsesTuplesInOrderWithTheirGroupHighlighted () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	Frames.command (f, "First");
	Frames.settle (f);
	assertTrue (f.status.getText ().contains ("name: Alpha"));
	assertEquals (MAGENTA, Frames.pixel (f, 10, 10));                  // inside Alpha
	for (String next : new String[] {"Beta", "Delta", "Gamma"}) {
	    Frames.command (f, "Next");
	    Frames.settle (f);
	    assertTrue (f.status.getText ().contains ("name: " + next), f.status.getText ());
	}
	assertNotEquals (MAGENTA, Frames.pixel (f, 10, 10));
	Frames.command (f, "Next");
	Frames.settle (f);
	assertEquals ("No further tuple.", f.status.getText ());

	// with a selection, only the selected tuples are browsed
	condition (f, "num", "<=", "2");
	Frames.command (f, "First");
	Frames.command (f, "Next");
	Frames.command (f, "Next");
	Frames.settle (f);
	assertEquals ("No further tuple.", f.status.getText ());
	f.clean_and_exit ();
    }

    @Test
    void aClickInNearestModeShowsTheNearestTuple () throws Exception {
	SandFrame f = Frames.open ("demo", "-server", "localhost");
	Frames.command (f, "Nearest");
	Frames.settle (f);
	SwingUtilities.invokeAndWait (() -> f.clicked (new DPoint (52, 20)));
	assertTrue (f.status.getText ().contains ("name: Beta"), f.status.getText ());
	assertEquals (MAGENTA, Frames.pixel (f, 60, 10));                  // inside Beta
	f.clean_and_exit ();
    }
}
