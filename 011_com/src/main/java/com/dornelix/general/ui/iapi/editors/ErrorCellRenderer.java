/*
 * A table cell renderer that marks cells with errors by a stop icon and shows no text. A non-empty
 * collection gets the icon and a tooltip listing its entries one per line. Any other value gets
 * the icon when ObjectUtilities reads it as true.
 */
package com.dornelix.general.ui.iapi.editors;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.Images;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ErrorCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	
	Icon sStopIcon = Images.instance().getIcon("stop.png");
	
	public ErrorCellRenderer() {
		setBackground(Color.white);
		setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Passing null instead of the value leaves the cell text blank while the superclass still
		// applies selection colours and its focus border.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// Falls back to a black line when the look and feel gives no focus border or only an empty
		// one.
		if (hasFocus && (getBorder() == null || getBorder() instanceof EmptyBorder))
			setBorder(new LineBorder(Color.BLACK));
		if (value instanceof Collection) {
			Collection<?> c = (Collection) value;
			if (c.size() > 0) {
				setIcon(sStopIcon);
				setToolTipText(StringUtilities.join(c, "\n"));
			} else {
				setIcon(null);
				setToolTipText(null);
			}
		} else {
			if (ObjectUtilities.getBooleanValue(value))
				setIcon(sStopIcon);
			else
				setIcon(null);
			// The renderer is reused for every cell, so a tooltip left from an error cell must be
			// cleared here.
			setToolTipText(null);
		}
		return this;
	}

}
