package PriveRel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a colour choice, an Object[] {Color, name}, as its name on a swatch
 * of that colour.
 *
 * @see BlendedColorPicker
 */

class ColorRenderer extends JLabel implements ListCellRenderer {

    ColorRenderer () {
	// A JLabel is not opaque by default, and its background swatch would not show.
	setOpaque (true);
    }

    public Component getListCellRendererComponent (JList list, Object value, int index,
						   boolean isSelected, boolean cellHasFocus) {
	// value must be an Object[] of a Color and a String, or a ClassCastException is thrown.
	Object[] item = (Object[])value;
	setBackground ((Color)item[0]);
	setText ((String)item[1]);
	// Only the border shows selection, so the swatch keeps its own colour.
	setBorder (BorderFactory.createLineBorder (isSelected ? Color.black : Color.white, 2));
	return this;
    }
}
