/*
 * Serves a matrix's formulas to the clipboard or drag and drop as CSV text under one CSV flavor.
 * getTransferData checks the flavor, then builds the text through writeTo on the first request and
 * keeps it in csvString. selectionOnly, fixed at construction, decides whether every formula or
 * only those on selected rows is written.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.clipboard.CSVDataFlavor;
import com.sytalin.engine.iapi.QInternalFormula;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * Writes formulas to a Clipboard/Transferable data transfer in CSV format.
 */
public class FormulaCSVWriter implements Transferable {

	static {
		// Registers the CSV flavor when the class is loaded, before any instance offers it.
		CSVDataFlavor.register();
	}

	protected FormulaTable formulaTable;
	protected String csvString;
	protected StringWriter writer;
	protected boolean selectionOnly;

	public FormulaCSVWriter(FormulaTable formulaTable, boolean selectionOnly) {
		this.formulaTable = formulaTable;
		this.selectionOnly = selectionOnly;
		writer = new StringWriter();
	}

	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException {

		if (isDataFlavorSupported(flavor) == false)
			throw new UnsupportedFlavorException(flavor);

		// write the string if necessary
		if (csvString == null) {
			// Only the first request writes; later ones return the cached text even if the
			// formulas have changed.
			writeTo(writer);
			csvString = writer.toString();
		}
		return new ByteArrayInputStream(csvString.getBytes());
	}

	// write the FormulaTable's formulas to a Writer
	public void writeTo(StringWriter writer) {
		Iterator<? extends QInternalFormula> formulaIterator = formulaTable.getMatrix().getFormulae().iterator();
		int currentRow = 0;
		while (formulaIterator.hasNext()) {
			QInternalFormula formula = formulaIterator.next();
			// currentRow counts every formula, selected or not, so index 0 becomes "1,<formula>",
			// and an error adds a line " ,<message>".
			if (selectionOnly == false || formulaTable.isRowSelected(currentRow)) {
				// write row number
				writer.write(String.valueOf(currentRow + 1));
				writer.write(",");

				// write formula string
				writer.write(formula.getStringRepresentation());
				writer.write("\n");

				// write error if necessary
				if (formula.hasError()) {
					writer.write(" ");
					writer.write(",");
					writer.write(formula.getErrorMessage());
					writer.write("\n");
				}
			}
			currentRow++;
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { CSVDataFlavor.cCSVDataFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return CSVDataFlavor.cCSVDataFlavor.equals(flavor);
	}
}
