/*
 * Base for exporters that write a full projection view to a Writer as HTML table rows, with the
 * export itself left to doExport; exportRowPadding writes the blank top rows.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;

import java.io.PrintWriter;
import java.io.Writer;

public abstract class AbstractExcelExporter
{
    protected QInternalFullProjection view;

    public AbstractExcelExporter(QInternalFullProjection view)
    {
        this.view = view;
    }

    public abstract void doExport(Writer writer, ExcelExportContext context);

    protected void exportRowPadding(PrintWriter out, ExcelExportContext context)
    {
        // Each blank row is one cell spanning the full width; 5 leaf columns, a row header depth
        // of 2 and 1 blank left column give colspan 8.
        int arity = view.getColumnAxis().getLeafItemCount() + view.getRowAxis().getDepth() + context.numberOfBlankColumnsOnLeft;
        for (int i = 0; i < context.numberOfBlankRowsOnTop; i++)
        {
            out.print("<TR><TD colspan = \"");
            out.print(arity);
            out.println("\">&nbsp</TD></TR>");
        }
    }
}
