/*
 * Provides a print-style formula table that is used as the component drawn for a clipboard image.
 * When showSelectedOnly is set, createModel returns a private model. That model holds the formulas
 * from the master table's selected rows, in selection order, as one read-only column. Otherwise
 * the inherited model is used. After wireToViewLayer runs, the table's listeners are removed.
 * clipboardOperationComplete unwires the table from the view layer once the clipboard is done with
 * it.
 */
package com.sytalin.ui.internal.clipboard;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.internal.print.PrintFormulaTable;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;
import com.sytalin.ui.internal.spreadsheet.MFVFormulaPanel;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.clipboard.GraphicsTransferable;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ClipboardFormulaTable extends PrintFormulaTable implements GraphicsTransferable.ClipboardComponent {

	/**
	 * Source table whose selected rows, read through column 0, become the rows of the
	 * selected-only model.
	 */
	protected FormulaTable masterTable;
	protected boolean selectionOnly;

	/**
	 * Filled by the SelectedOnlyFormulaListModel constructor and read only through that model's
	 * row count and getValueAt.
	 */
	protected List<QInternalFormula> selectedFormulae;

	//
	// Creation / Initialization / Destruction
	//

	public ClipboardFormulaTable(MFVFormulaPanel parentView, FormulaTable masterTable, boolean showSelectedOnly) {
		super(parentView);

		//
		// Cache the master table and whether or not it should only show selected formulas.
		//

		this.masterTable = masterTable;
		this.selectionOnly = showSelectedOnly;
	}

	//
	// Partial Overrides
	//

	@Override
	protected AbstractTableModel createModel() {
		// In selection-only mode the rows come from a snapshot of the master table's selection,
		// not from the inherited model.
		if (selectionOnly) {
			return new SelectedOnlyFormulaListModel();
		} else {
			return super.createModel();
		}
	}

	@Override
	public void wireToViewLayer(QHasFormulaFormats doc) {
		super.wireToViewLayer(doc);

		//
		// remove all listeners since the gathering the list above will have triggered
		// some and none of them are going to anything with this table anyway
		//

		uninstallListeners();
	}

	//
	// Private Inner Classes
	//

	private class SelectedOnlyFormulaListModel extends AbstractTableModel {
		/**
		 * Reads the selection once, so later selection changes in the master are not reflected.
		 * For example, with master rows {2, 5} selected, the model holds the formulas at master
		 * rows 2 and 5 as its rows 0 and 1.
		 */
		SelectedOnlyFormulaListModel() {
			selectedFormulae = CollectionUtilities.createArrayList();
			int end = masterTable.getSelectedRowCount();

			for (int ct = 0; ct < end; ct++) {
				// Column 0 of the master table must hold QInternalFormula values, or this cast
				// throws ClassCastException.
				selectedFormulae.add(
					(QInternalFormula)masterTable.getValueAt(masterTable.getSelectedRows()[ct], 0)
				);
			}
		}

		@Override
		public int getRowCount() {
			return selectedFormulae.size();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return QInternalFormula.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return selectedFormulae.get(rowIndex);
		}

		/**
		 * Ignores edits, consistent with isCellEditable returning false for every cell.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// START CLIPBOARD COMPONENT INTERFACE
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	public void beginClipboardOperation() {

	}

	/**
	 * Ends a clipboard use by detaching from the view layer that wireToViewLayer attached to.
	 * beginClipboardOperation needs no matching setup.
	 */
	public void clipboardOperationComplete() {
		unwireFromViewLayer();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// END CLIPBOARD COMPONENT INTERFACE
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////
}
