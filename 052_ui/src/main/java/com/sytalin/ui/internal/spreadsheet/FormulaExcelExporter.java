/*
 * Exports a full projection's formula list to Excel as HTML rows, placed after the base exporter's
 * padding rows.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Export a formula table view to Excel
 */
public class FormulaExcelExporter extends AbstractExcelExporter {

	public FormulaExcelExporter(QInternalFullProjection view) {
		super(view);
	}

	protected void exportFormulaTableToExcel(Writer writer, ExcelExportContext context) {
		PrintWriter printWriter = new PrintWriter(writer);
		// export the padding rows
		exportRowPadding(printWriter, context);
		// Pushes the padding out before the HTML writer writes to the same writer, so the padding
		// comes first.
		printWriter.flush();

		// create a formula html writer and export it
		FormulaHTMLWriter formulaHTMLWriter = new FormulaHTMLWriter(view.getMatrix());
		// One column per row-axis level plus one per leaf column: depth 2 and 5 leaves give 7, so
		// each formula cell spans 6.
		int columnCount = view.getRowAxis().getDepth() + view.getColumnAxis().getLeafItemCount();
		formulaHTMLWriter.setNumberOfColumns(columnCount);
		formulaHTMLWriter.setColumnMargin(context.numberOfBlankColumnsOnLeft);
		formulaHTMLWriter.setNested(true);
		formulaHTMLWriter.writeTableData(writer);
	}

	public void doExport(Writer writer, ExcelExportContext context) {
		exportFormulaTableToExcel(writer, context);
	}
}
