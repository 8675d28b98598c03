/*
 * Turns a matrix's formulas into plain text for transfer: getTransferData0 checks the flavor, then
 * writeTo fills a StringWriter through writeTableData. Each formula becomes a line numbered from
 * one, followed by an indented error message when it has one. In selection mode, only the rows the
 * formula table reports as selected are written.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.clipboard.AbstractTextWriter;
import com.sytalin.engine.iapi.QInternalFormula;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes the formulas of a matrix as numbered lines of text.
 */
public class FormulaTextWriter extends AbstractTextWriter {
	protected FormulaTable formulaTable;
	protected QInternalMatrix table;
	protected boolean selectionOnly;

	/**
	 * @param table
	 *            the formula table whose matrix is written; may be null.
	 * @param selectionOnly
	 *            whether only the selected rows are written.
	 */
	public FormulaTextWriter(FormulaTable table, boolean selectionOnly) {
		this.formulaTable = table;
		// When no formula table is given, the matrix stays null and writeTableData writes nothing.
		if (table != null) {
			this.table = table.getMatrix();
		}
		this.selectionOnly = selectionOnly;
	}

	public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		StringWriter writer = new StringWriter();
		writeTo(writer);
		return writer.toString();
	}

	public void writeTo(Writer writer) {
		try {
			writeTableData(writer);
			writer.flush();
			// The writer passed in is closed here, so callers cannot append to it afterwards.
			writer.close();
		} catch (IOException e) {
			// Only the message of the IOException is kept in the unchecked exception.
			throw new RuntimeException("while writing text:" + e.getMessage());
		}
	}

	public void writeTableData(Writer writer) {
		if (table == null) {
			return;
		}
		PrintWriter wayOut = new PrintWriter(writer);
		Iterator<? extends QInternalFormula> it = table.getFormulae().iterator();
		int rowNum = 0;
		while (it.hasNext()) {
			QInternalFormula formula = it.next();
			boolean error = formula.hasError();
			// rowNum counts every formula, so numbers keep their row positions: with rows 0 and 2
			// selected, lines read "1." and "3.". With selectionOnly set and no formula table,
			// nothing is printed.
			if (!selectionOnly || formulaTable != null && formulaTable.isRowSelected(rowNum)) {
				wayOut.print(rowNum + 1);
				wayOut.print(". ");
				wayOut.print(formula.getStringRepresentation());
				if (error) {
					wayOut.print("\n   ");
					wayOut.print(formula.getErrorMessage());
				}
				wayOut.print("\n");
			}
			rowNum++;
		}
	}
}
