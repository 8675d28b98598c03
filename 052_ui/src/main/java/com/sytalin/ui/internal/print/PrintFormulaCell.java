/*
 * Draws a formula cell for printing, with its formula text, error, eclipse and number fonts scaled
 * by fontScale. The nested Renderer creates one such cell on first use and reuses it for every
 * row.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.internal.spreadsheet.FormulaCell;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PrintFormulaCell extends FormulaCell {
	/**
	 * Multiplier on font sizes; 1.0 keeps them unchanged, and 0.75 turns a 12-point font into 9
	 * points.
	 */
	protected float fontScale = 1.0f;
	
	public PrintFormulaCell(FormulaTable table, int numberOfTableRows) {
		super(table, false, true, numberOfTableRows);
	}

	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
	}
	
	public float getFontScale() {
		return fontScale;
	}
	
	protected Font scaleFont(Font f) {
		return f.deriveFont(f.getSize() * fontScale);
	}
	
	@Override
	protected Font getFormulaTextFont(QFormulaFormat format) {
		return scaleFont(FontUtilities.getFont(format));
	}
	
	@Override
	public void setup(FormulaTable table, QInternalFormula f, int row,
			boolean selected, Color selectionColor) {
		// The fonts are set after super.setup, so the scaled ones are those left on these
		// components.
		super.setup(table, f, row, selected, selectionColor);
		formulaErrorText.setFont(scaleFont(formulaErrorFont));
		formulaEclipseText.setFont(scaleFont(formulaEclipseFont));
		// Scales the number area's current font rather than a stored base font.
		formulaNumberArea.setFont(scaleFont(formulaNumberArea.getFont()));
		// Lays out again, because the new font sizes change the child components' sizes.
		doLayout();
	}
	
	public static class Renderer implements TableCellRenderer {
		/**
		 * Created on the first call and reused afterward; later calls only refresh the table's row
		 * count.
		 */
		private FormulaCell renderer = null;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (renderer == null) {
				renderer = new PrintFormulaCell((FormulaTable)table, table.getModel().getRowCount());
			} else {
				renderer.updateNumberOfTableRows(table.getModel().getRowCount());
			}
			// Width follows the table, and the height is the cell's preferred height, read before
			// setup runs for this row.
			Dimension size = new Dimension(table.getWidth(), renderer.getPreferredSize().height);
			// A null value is replaced by the table's own value for that row and column.
			if (value == null) {
				value = table.getValueAt(row, column);
			}
			renderer.setSize(size);
			renderer.setup((FormulaTable)table, (QInternalFormula)value, row, false,
					table.getSelectionBackground());
	        return renderer;
		}
	}
}
