/*
 * Takes a snapshot of the formulas in a formula table's matrix for the clipboard: either all of
 * them, or only those whose rows are selected. Two parallel lists are filled in one pass, so index
 * i of the string list and index i of the format list describe the same formula.
 */
package com.sytalin.ui.internal.clipboard;

import com.sytalin.core.api.grid.format.QFormulaFormat;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClipboardFormula {
	protected boolean selectedOnly;
	protected ArrayList<String> formulaStrings;
	protected ArrayList<QFormulaFormat> formulaFormats;

	public ClipboardFormula(FormulaTable formulaTable, boolean selectionOnly) {
		selectedOnly = selectionOnly;

		writeFormulaStrings(formulaTable);
	}

	private void writeFormulaStrings(FormulaTable formulaTable) {
		formulaStrings = new ArrayList<String>();
		formulaFormats = new ArrayList<QFormulaFormat>();

		Iterator<? extends QInternalFormula> formulaIterator = formulaTable.getMatrix().getFormulae().iterator();
		int rowNumber = 0;
		while (formulaIterator.hasNext()) {
			QInternalFormula formula = formulaIterator.next();
			// Because of short-circuit evaluation, the row counter only advances when selectedOnly
			// is true, which is the only case that reads it. It pairs the nth formula from the
			// iterator with table row n.
			if (selectedOnly && !formulaTable.isRowSelected(rowNumber++)) {
				continue;
			}
			formulaStrings.add(formula.getStringRepresentation());
			formulaFormats.add(formulaTable.getView().getFormulaFormatFor(formula).copy());
		}
	}

	public ArrayList<String> getFormulaStrings() {
		return formulaStrings;
	}

	public List<QFormulaFormat> getFormulaFormats() {
		return formulaFormats;
	}

}
