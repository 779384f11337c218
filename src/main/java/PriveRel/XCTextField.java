/*
 * AWT text field that caps its text at its column count, optionally rejects keys that are neither
 * letters, digits nor control characters, and selects all text on focus gain and clears the
 * selection on focus loss. Typed keys are filtered by the AlNum key listener, and overlong text is
 * cut back by the text listener.
 */
package PriveRel;

import java.awt.AWTEvent;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class XCTextField extends TextField implements TextListener {
    /**
     * When true, the key filter lets every character through.
     */
    boolean allowOthers = false;

    public XCTextField(int width, boolean allowOthers) {
        super(width);
        this.allowOthers = allowOthers;
        // Needed so processFocusEvent receives focus events.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        addTextListener(this);
        addKeyListener(new AlNum(this));
    }

    public XCTextField(int width) {
        this(width, false);
    }

    public static class AlNum extends KeyAdapter {
        private final XCTextField _target;

        public AlNum(XCTextField target) {
 	    _target = target;
        }

        public void keyPressed(KeyEvent e) {
            TextComponent tc = (TextComponent) e.getSource();
            char key = e.getKeyChar();
			
            // Keys without a character, such as the arrows, Home, End and Shift, pass.
            if (!_target.allowOthers && !Character.isLetterOrDigit(key)
                    && !Character.isISOControl(key) && key != KeyEvent.CHAR_UNDEFINED) {
                e.consume();
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    public void textValueChanged(TextEvent e) {
        int width = getColumns(), txtWidth = getText().length();
        // Zero columns means no limit. Example: with 5 columns, pasting "abcdefg" beeps and leaves
        // "abcde". If setText raises another text event, the length then equals the limit and the
        // check does not fire again.
        if ((width > 0 && txtWidth > width)) {
            String txt = getText();
            Toolkit.getDefaultToolkit().beep();
            setText(txt.substring(0, width));
            // Caret on the last kept character, index width-1.
            setCaretPosition(width - 1);
        }
    }

    public void processFocusEvent(FocusEvent fe) {
        super.processFocusEvent(fe);
        int type = fe.getID();
        if (type == FocusEvent.FOCUS_GAINED) {
            selectAll();
        }
        else if (type == FocusEvent.FOCUS_LOST) {
            select(0, 0);
        }
    }    
}
