/*
 * Renders a matrix's formulas as HTML table rows, one per formula numbered from 1, with an extra
 * row carrying the error message for each formula that has one. writeTo wraps the rows in HTML and
 * BODY tags for the clipboard, while writeTableData can be called alone. When the nested flag set
 * through setNested is on, it also leaves out the TABLE tags so the rows can sit inside a table
 * written elsewhere. numberOfColumns and columnMargin let the rows line up with a wider grid.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.clipboard.AbstractHTMLWriter;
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
 * Writes Formulas as HTML to a DataFlavor.stringFlavor
 * For use with the clipboard or drag and drop.
 */
public class FormulaHTMLWriter extends AbstractHTMLWriter {

	protected FormulaTable formulaTable;
	protected QInternalMatrix table;
	protected boolean selectionOnly;
	protected int numberOfColumns;

	/**
	 * column margin w/in <tr>'s to export before writing data
	 */
	protected int columnMargin = 0;

	String html;

	/**
	 * Without a FormulaTable there is no selection, so selectionOnly is false and every formula is
	 * written.
	 */
	public FormulaHTMLWriter(QInternalMatrix table) {
		this((FormulaTable) null, false);
		this.table = table;
	}

	public FormulaHTMLWriter(FormulaTable formulaTable, boolean selectionOnly) {
		this.formulaTable = formulaTable;
		if (formulaTable != null)
			table = formulaTable.getMatrix();
		this.selectionOnly = selectionOnly;
		numberOfColumns = 2; // formula and row number
	}

	public void setColumnMargin(int margin) {
		columnMargin = margin;
	}

	/**
	 * Builds fresh HTML on every call; nothing is cached.
	 */
	public Object getTransferData0(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

		if (isDataFlavorSupported(flavor) == false)
			throw new UnsupportedFlavorException(flavor);

		StringWriter writer = new StringWriter();
		writeTo(writer);
		return writer.toString();
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	public void writeTo(Writer writer) {
		try {
			writer.write("<HTML>");
			writer.write("<BODY>");
			writeTableData(writer);
			writer.write("</BODY>");
			writer.write("</HTML>");
			writer.flush();
			// Closes the caller's writer too, so nothing more can be written to it; an IOException
			// comes back as a RuntimeException.
			writer.close();
		}
		catch (IOException e) {
			throw new RuntimeException("while writing HTML:" + e.getMessage());
		}
	}

	public void writeTableData(Writer writer) {
		PrintWriter printWriter = new PrintWriter(writer);
		if (nested == false) {
			// write TABLE tag
			printWriter.println("<TABLE border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		}

		Iterator<? extends QInternalFormula> formulaIterator = table.getFormulae().iterator();
		int currentRow = 0;
		while (formulaIterator.hasNext()) {
			QInternalFormula formula = (QInternalFormula) formulaIterator.next();
			boolean hasError = formula.hasError();

			// currentRow advances for every formula, so numbers and selection checks both use the
			// formula's position in getFormulae().
			if (selectionOnly == false || (formulaTable != null && formulaTable.isRowSelected(currentRow))) {
				// write <TR> tag
				printWriter.print("<TR>");

				// column margin exporting
				writeColumnMargin(printWriter, hasError ? 2 : 1);

				// write <TD> with row number
				printWriter.print("<TD align=\"right\" valign=\"top\" ");

				// The number cell spans the error row as well, which is why the second row holds
				// only the message cell.
				if (hasError)
					printWriter.print("rowspan=\"2\"");

				printWriter.print(">");
				printWriter.print(currentRow + 1);
				printWriter.print(".");
				printWriter.print("</TD>");

				// write another <TD> with formula string
				printWriter.print("<TD");
				// colspan only if necessary
				if (numberOfColumns > 2) {
					// The formula cell fills every column but the number column: with 7 columns it
					// spans 6, and with the default 2 no colspan is written.
					printWriter.print(" colspan=\"");
					printWriter.print(numberOfColumns - 1);
					printWriter.print("\"");
				}
				printWriter.print(">");
				printWriter.print(escapeHTML(formula.getStringRepresentation()));
				printWriter.print("</TD>");

				// close TR
				printWriter.println("</TR>");

				if (hasError) {

					// write <TR> tag
					printWriter.print("<TR>");

					// write <TD> with error text
					printWriter.print("<TD");

					// colspan only if necessary
					if (numberOfColumns > 2) {
						printWriter.print(" colspan=\"");
						printWriter.print(numberOfColumns - 1);
						printWriter.print("\"");
					}
					printWriter.print(">");
					printWriter.print(escapeHTML(formula.getErrorMessage()));
					printWriter.print("</TD>");

					// close TR
					printWriter.print("</TR>");

				}
			}
			currentRow++;
		}

		if (nested == false) {
			// close TABLE tag
			printWriter.println("</TABLE>");
		}
	}

	/**
	 * Writes columnMargin blank cells before a row's data; for a row with an error they span both
	 * rows, so margin 3 gives three cells with rowspan 2.
	 */
	protected void writeColumnMargin(PrintWriter printWriter, int rows) {
		// column margin exporting
		for (int i = 0; i < columnMargin; i++) {
			printWriter.print("<TD");
			if (rows != 1)
				printWriter.print(" valign=\"top\" rowspan=\"" + 2 + "\"");
			printWriter.print(">&nbsp</TD>");
		}
		if (columnMargin > 0)
			printWriter.println();
	}

	/** escapes the characters that have a meaning in HTML */
	private static String escapeHTML(String text) {
		// Replaces <, >, & and double quotes with entities, so "a<b & c" becomes "a&lt;b &amp; c";
		// null is returned as null.
		if (text == null)
			return null;
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '&':
				escaped.append("&amp;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
