package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.io.PrintWriter;
import java.util.Stack;

/**
 * The Class AbstractTextDelimitedWriter.
 */
public abstract class AbstractTextDelimitedWriter
    extends AbstractSpreadsheetWriter
{

    /** The writer. */
    PrintWriter writer;

    /** The full precision. */
    boolean fullPrecision;

    /** The include row headers. */
    protected boolean includeRowHeaders;

    /** The include column headers. */
    protected boolean includeColumnHeaders;

    /**
     * Instantiates a new abstract text delimited writer.
     * 
     * @param view
     *            the view
     * @param selection
     *            the selection
     */
    public AbstractTextDelimitedWriter(QFullProjection view,
                                       QInternalProjectionRange selection)
    {
        // Defaults: display precision, with both row and column headers.
        this(view, selection, false);
    }

    /**
     * Instantiates a new abstract text delimited writer.
     * 
     * @param view
     *            the view
     * @param selection
     *            the selection
     * @param fullPrecision
     *            the full precision
     */
    public AbstractTextDelimitedWriter(QFullProjection view,
                                       QInternalProjectionRange selection,
                                       boolean fullPrecision)
    {
        this(view, selection, fullPrecision, true, true);
    }

    /**
     * Instantiates a new abstract text delimited writer.
     * 
     * @param view
     *            the view
     * @param selection
     *            the selection
     * @param fullPrecision
     *            the full precision
     * @param includeRowHeader
     *            the include row header
     * @param includeColumnHeader
     *            the include column header
     */
    public AbstractTextDelimitedWriter(QFullProjection view,
                                       QInternalProjectionRange selection,
                                       boolean fullPrecision,
                                       boolean includeRowHeader,
                                       boolean includeColumnHeader)
    {
        super(view, selection);
        this.fullPrecision = fullPrecision;
        // A cells-only node selection never gets headers, whatever the arguments say. This needs
        // the selection that super has already stored.
        this.includeRowHeaders = includeRowHeader && !isCellsOnlySelection();
        this.includeColumnHeaders = includeColumnHeader && !isCellsOnlySelection();
    }

    /**
     * Write.
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#write()
     */
    public void write()
    {
        super.write();
        // The writer is not assigned in this class; the null check guards only the flush, while
        // the write methods use it unconditionally.
        if (this.writer != null) {
            this.writer.flush();
        }
    }

    /**
     * Checks if is cell selection.
     * 
     * @return true, if is cell selection
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#isCellSelection()
     */
    protected boolean isCellSelection()
    {
        return (isSelectionOnly())
               ? selection instanceof CellProjectionCellSelection
               : false;
    }

    /**
     * Write node data.
     * 
     * @param node
     *            the node
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeNodeData(com.sytalin.engine.iapi.QInternalNode)
     */
    protected void writeNodeData(QInternalNode node)
    {
        // A null node writes an empty string, so the output position still advances consistently.
        if (node != null) {
            this.writer.print(node.getName());
        } else {
            this.writer.print("");
        }
    }

    /**
     * Write column headers.
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeColumnHeaders()
     */
    protected void writeColumnHeaders()
    {

        // With column headers off, nothing is written here, not even the end of line of the
        // flattened header line.
        if (this.includeColumnHeaders) {
            // header for the row headers themselves
            // watch out if selection is node only, we just want
            // the column headers.
            if (this.includeRowHeaders && !isNodesOnlySelection()) {
                int count = view.getRowAxis().getCategories().size();
                for (int i = 0; i < count; i++) {
                    // Category captions pass through kosherString like the other headers.
                    this.writer.print(kosherString(view.getRowAxis().getCategory(i).getName()));
                    writeDelimiter();
                }
            }
            super.writeColumnHeaders();
        }
    }

    /**
     * Write row header.
     * 
     * @param categoryNodeNames
     *            the category node names
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeRowHeader(java.util.Stack)
     */
    public void writeRowHeader(Stack<String> categoryNodeNames)
    {
        // With row headers off, neither names nor their delimiters are written, so each line
        // starts with its first value.
        if (this.includeRowHeaders) {
            super.writeRowHeader(categoryNodeNames);
        }
    }

    /**
     * Write column header.
     * 
     * @param colHeaderText
     *            the col header text
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeColumnHeader(java.lang.String)
     */
    protected void writeColumnHeader(String colHeaderText)
    {
        this.writer.write(kosherString(colHeaderText));
    }

    /**
     * Write row header.
     * 
     * @param rowHeaderText
     *            the row header text
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeRowHeader(java.lang.String)
     */
    protected void writeRowHeader(String rowHeaderText)
    {
        this.writer.write(kosherString(rowHeaderText));
    }

    /**
     * Write row column value.
     * 
     * @param row
     *            the row
     * @param column
     *            the column
     * 
     * @see com.sytalin.core.internal.view.spreadsheet.AbstractSpreadsheetWriter#writeRowColumnValue(int,
     *      int)
     */
    protected void writeRowColumnValue(int row,
                                       int column)
    {
        // Full precision applies only to numeric cells; other cells still use the formatted
        // display value.
        if (this.fullPrecision) {
            QInternalCell cell = view.getCellAt(row, column);
            // if there is a cell, and it is a number, write
            // this value using the "cell" api to write
            // this value in a headless manner, at complete precision.
            if (cell != null && cell.isNumber()) {
                // Numbers go through decimalFormat rather than the cell's display format, keeping
                // all digits.
                this.writer.print(kosherString(this.decimalFormat.format(cell.getNumberValue())));
            } else {
                this.writer.print(kosherString(view.getFormattedValueAt(row, column, true)));
            }
        } else {
            this.writer.print(kosherString(view.getFormattedValueAt(row, column, true)));
        }
    }

    /** The decimal format. */
    protected final XStandardNumberFormat decimalFormat = XStandardNumberFormat.cFactory.getDefaultFormat(null);

    /**
     * Kosher string.
     * 
     * @param src
     *            the src
     * 
     * @return the string
     */
    protected String kosherString(String src)
    {
        // Returns the input unchanged here. Overriding it changes every header and value written,
        // including the category captions.
        return src;
    }

}
