/*
 * Formula table used for printing: it installs the scaled print renderer and, for pagination,
 * gives the environment of the model behind this table.
 */
package com.sytalin.ui.internal.print;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.iapi.print.SytalinPaginatedPageable;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.sytalin.ui.internal.spreadsheet.MFVFormulaPanel;

import javax.swing.table.TableCellRenderer;

public class PrintFormulaTable extends FormulaTable implements SytalinPaginatedPageable {
	public PrintFormulaTable(MFVFormulaPanel parentView) {
		super(parentView);
	}

	@Override
	protected void setDefaultRenderer() {
		// Every formula cell is drawn by the print renderer, which reuses a single
		// PrintFormulaCell.
		setDefaultRenderer(QInternalFormula.class, new PrintFormulaCell.Renderer());
	}
	
	protected PrintFormulaCell getPrintFormulaCell() {
		TableCellRenderer r = getDefaultRenderer(QInternalFormula.class);
		// Prepares the renderer for row 0, column 0 and returns it; the cast holds because the
		// default renderer installed above returns a PrintFormulaCell.
		return (PrintFormulaCell)prepareRenderer(r, 0, 0);
	}

	@Override
	public void clearSelection() {
		clearSelection(false);
	}
	
	/**
	 * @see com.sytalin.ui.iapi.print.SytalinPaginatedPageable#getEnvironment()
	 */
	@Override
	public QEnvironment getEnvironment() {
		// Returns null when the table has no parent view or that view has no model frame, so
		// callers must handle a null environment.
		if ((getParentView() == null) || (getParentView().getModelFrame() == null)) {
			return null;
		}
		return ((QInternalModelDocument)
			getParentView().getModelFrame().getModelDocument()).getModelingMatrixFor(table, false, true).getEnvironment();
	}
}
