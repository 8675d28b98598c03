/*
 * Turns a projection's row and column axes into a stream of headers, values, delimiters and line
 * ends, and leaves the concrete output format to the abstract write hooks that subclasses supply.
 * write picks a path from the selection. A rectangular cell range is walked offset by offset.
 * Otherwise column headers are written by a column-axis visitor, then each leaf row by a row-axis
 * visitor. The visitors use the outer view and selection fields, and shouldVisitNodeStack filters
 * their nodes against the selection, while collapsed offsets and nodes within collapsed parents
 * produce no output.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisBreadthFirstVisitor;
import com.sytalin.core.iapi.view.spreadsheet.ProjectionAxisVisitor;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QGroup;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.iapi.clipboard.AbstractTransferable;

import java.util.Iterator;
import java.util.Stack;

/**
 * The Class AbstractSpreadsheetWriter.
 */
public abstract class AbstractSpreadsheetWriter extends AbstractTransferable
{

    /** The view. */
    protected Projection view;

    /** The flatten column headers. */
    protected boolean flattenColumnHeaders;

    /** The selection. */
    protected QInternalProjectionRange selection;

    /**
     * Instantiates a new abstract spreadsheet writer.
     * 
     * @param view
     *            the view
     * @param selection
     *            the selection
     */
    public AbstractSpreadsheetWriter(QFullProjection view,
                                     QInternalProjectionRange selection)
    {
        // The cast means the given view must be a Projection, or construction fails with a
        // ClassCastException. A null selection means the whole spreadsheet is written.
        this.view = (Projection) view;
        this.selection = selection;
        // Flattened headers are the default, so writeColumnHeaders takes the single-line path
        // unless a subclass sets this field to false.
        this.flattenColumnHeaders = true;
    }

    /**
     * Write row column value.
     * 
     * @param row
     *            the row
     * @param column
     *            the column
     */
    protected abstract void writeRowColumnValue(int row,
                                                int column);

    /**
     * Write column header.
     * 
     * @param colHeaderText
     *            the col header text
     */
    protected abstract void writeColumnHeader(String colHeaderText);

    /**
     * Write row header.
     * 
     * @param rowHeaderText
     *            the row header text
     */
    protected abstract void writeRowHeader(String rowHeaderText);

    /**
     * Write delimiter.
     */
    protected abstract void writeDelimiter();

    /**
     * Write end of line.
     */
    protected abstract void writeEndOfLine();

    /**
     * Write node data.
     * 
     * @param node
     *            the node
     */
    protected abstract void writeNodeData(QInternalNode node);

    /**
     * Checks if is selection only.
     * 
     * @return true, if is selection only
     */
    protected boolean isSelectionOnly()
    {
        // Null stands for no selection, and the other selection tests below all return false in
        // that case.
        return (selection != null);
    }

    /**
     * Checks if is cell selection.
     * 
     * @return true, if is cell selection
     */
    protected boolean isCellSelection()
    {
        // writeCellSelection later casts the selection to QInternalFullProjectionCellRange, so a
        // selection accepted here must also be of that type.
        return (isSelectionOnly())
               ? (selection instanceof CellProjectionCellSelection)
               : false;
    }

    /**
     * Checks if is nodes only selection.
     * 
     * @return true, if is nodes only selection
     */
    protected boolean isNodesOnlySelection()
    {
        // In a nodes-only selection, rows get their headers but no cell data, and a node's
        // ancestors are not visited.
        return (isSelectionOnly())
               ? (selection instanceof NodeSelection)
                 && ((NodeSelection) selection).isNodesOnly()
               : false;
    }

    /**
     * Checks if is cells only selection.
     * 
     * @return true, if is cells only selection
     */
    protected boolean isCellsOnlySelection()
    {
        return (isSelectionOnly()) ? selection instanceof NodeSelection
                                     && ((NodeSelection) selection).isCellsOnly()
                                   : false;
    }

    /**
     * Write.
     */
    public void write()
    {
        // The cell-range test comes first. A NodeSelection that is not nodes-only ends up in
        // writeFullSpreadsheet, where the selection still filters nodes in shouldVisitNodeStack
        // and cells in writeData.
        if (isCellSelection()) {
            writeCellSelection();
        } else if (isNodesOnlySelection()) {
            // writeNodes runs the same steps as writeFullSpreadsheet, and the nodes-only behaviour
            // comes from the isNodesOnlySelection checks inside the visitors and in
            // writeRowHeader.
            writeNodes();
        } else {
            writeFullSpreadsheet();
        }
    }

    /**
     * Write nodes.
     */
    private void writeNodes()
    {
        writeColumnHeaders();
        writeRows();
    }

    /**
     * Write full spreadsheet.
     */
    protected void writeFullSpreadsheet()
    {
        writeColumnHeaders();
        writeRows();
    }

    /**
     * Write column headers.
     */
    protected void writeColumnHeaders()
    {
        if (this.flattenColumnHeaders) {
            // Flattened headers form one line with one entry per visible leaf column, so the line
            // end is written here after the visit.
            this.view.getColumnAxis().visitNodes(new FlattenColumnHeaderWriterVisitor());
            writeEndOfLine();
        } else {
            // Here each visited node's name is written once per non-collapsed item it spans. No
            // delimiter or line end is added at this level.
            this.view.getColumnAxis().visitNodesBreadthFirst(new ColumnHeaderWriterVisitor());
        }
    }

    /**
     * Write row header.
     * 
     * @param categoryNodeNames
     *            the category node names
     */
    public void writeRowHeader(Stack<String> categoryNodeNames)
    {
        // A Stack iterates from bottom to top, so the outermost category comes first. For example,
        // [East, Boston] writes East, delimiter, Boston, delimiter.
        for (Iterator<String> i = categoryNodeNames.iterator(); i.hasNext();) {
            String s = i.next();
            writeRowHeader(s);
            // In a nodes-only selection no data follows the headers, so no delimiter is needed
            // after the last of them.
            if (!isNodesOnlySelection() || i.hasNext()) {
                writeDelimiter();
            }
        }
    }

    /**
     * Write rows.
     */
    private void writeRows()
    {
        this.view.getRowAxis().visitNodes(new RowWriterVisitor());
    }

    /**
     * Write cell selection.
     */
    protected void writeCellSelection()
    {
        // Only selections accepted by isCellSelection reach this cast. The two corners are both
        // inclusive bounds.
        QInternalFullProjectionCellRange s = (QInternalFullProjectionCellRange) selection;
        RowColumn upperLeft = s.getUpperLeft();
        RowColumn lowerRight = s.getLowerRight();

        for (int row = upperLeft.row; row <= lowerRight.row; row++) {
            // Collapsed rows are skipped entirely and produce no line.
            if (!this.view.getRowAxis().isOffsetCollapsed(row)) {
                boolean firstColumn = true;
                for (int column = upperLeft.column; column <= lowerRight.column; column++) {
                    if (!this.view.getColumnAxis().isOffsetCollapsed(column)) {
                        // The delimiter goes before each column after the row's first visible
                        // column, so no line starts with one.
                        if (!firstColumn) {
                            writeDelimiter();
                        }
                        firstColumn = false;
                        writeRowColumnValue(row, column);
                    }
                }
                // Line ends go only between rows, never after the last bound. Example: rows 2 to 4
                // with row 3 collapsed gives row 2, a line end, then row 4. If row 4 were
                // collapsed, the output would end with row 2's line end.
                if (row < lowerRight.row) {
                    writeEndOfLine();
                }
            }
        }
    }

    /**
     * Should visit node stack.
     * 
     * @param nodeStack
     *            the node stack
     * 
     * @return true, if successful
     */
    private boolean shouldVisitNodeStack(QAxisNode<? extends QNode> nodeStack)
    {
        // With no selection every node is visited. Otherwise a node is visited if it is a
        // descendant of the selection, or if it is an ancestor and the selection is not
        // nodes-only.
        if (isSelectionOnly()) {
            if (isNodesOnlySelection() || !selection.isSelectionAncestor(nodeStack)) {
                if (!selection.isSelectionDescendent(nodeStack)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The Class ColumnHeaderWriterVisitor.
     */
    private class ColumnHeaderWriterVisitor extends ProjectionAxisBreadthFirstVisitor
    {

        ColumnHeaderWriterVisitor()
        {
            super();
        }

        public void visit(QAxisNode<? extends QNode> nodeStack,
                          boolean withinCollapsed,
                          int primaryOffset,
                          int secondaryOffset,
                          int primarySize,
                          int secondarySize,
                          QNodeFormatMutable format,
                          QSpreadsheetLineStyle primaryOffsetStyle,
                          QSpreadsheetLineStyle secondaryOffsetStyle,
                          boolean lastVisibleChild)
        {
            // Nodes under a collapsed parent write no header.
            if (withinCollapsed) {
                return;
            }

            if (shouldVisitNodeStack(nodeStack)) {
                // The count covers only items that are not collapsed and fall within the
                // selection, so a node spanning three visible columns writes its name three times.
                int count = view.getColumnAxis().nonCollapsedItemCount(nodeStack, selection);
                for (int i = 0; i < count; i++) {
                    writeColumnHeader(nodeStack.getNode().getName());
                }
            } else {
                return;
            }
        }
    }

    /**
     * The Class FlattenColumnHeaderWriterVisitor.
     */
    private class FlattenColumnHeaderWriterVisitor extends ProjectionAxisVisitor
    {

        /** The first. */
        boolean first = true;

        /**
         * Instantiates a new flatten column header writer visitor.
         */
        FlattenColumnHeaderWriterVisitor()
        {
            super();
        }

        public void visit(QAxisNode<? extends QNode> nodeStack,
                          boolean withinCollapsed,
                          int primaryOffset,
                          int secondaryOffset,
                          int primarySize,
                          int secondarySize,
                          QNodeFormatMutable format,
                          QSpreadsheetLineStyle primaryOffsetStyle,
                          QSpreadsheetLineStyle secondaryOffsetStyle,
                          boolean lastVisibleChild)
        {
            if (withinCollapsed) {
                return;
            }

            if (shouldVisitNodeStack(nodeStack)) {
                // Only leaf columns get a header of their own, and their ancestors appear through
                // the path that writeNodeStackColumnHeader builds.
                if (!view.getColumnAxis().hasChildren(nodeStack.getNode())) {
                    // A fresh visitor is made on each writeColumnHeaders call, so the first flag
                    // puts a delimiter before every header except the first on the line.
                    if (!this.first) {
                        writeDelimiter();
                    } else {
                        this.first = false;
                    }
                    writeNodeStackColumnHeader(nodeStack);
                }
            } else {
                return;
            }

        }

        /**
         * Write node stack column header.
         * 
         * @param nodeStack
         *            the node stack
         */
        private void writeNodeStackColumnHeader(QAxisNode<? extends QNode> nodeStack)
        {
            StringBuilder columnHeaderString = new StringBuilder();
            // Each name is followed by "." if the node is a QGroup and by ":" otherwise. For
            // example, a group Year followed by Q1 builds "Year.Q1:".
            for (QNode node : nodeStack.getNodes(true)) {
                columnHeaderString.append(node.getName());
                if (node instanceof QGroup) {
                    columnHeaderString.append(".");
                } else {
                    columnHeaderString.append(":");
                }
            }
            // This drops the trailing separator, turning "Year.Q1:" into "Year.Q1". It assumes
            // getNodes returned at least one node, since setLength(-1) throws.
            columnHeaderString.setLength(columnHeaderString.length() - 1);
            writeColumnHeader(columnHeaderString.toString());
        }

    }

    /**
     * The Class RowWriterVisitor.
     */
    private class RowWriterVisitor extends ProjectionAxisVisitor
    {

        /** The needs eol. */
        boolean needsEOL = false;

        /** The category node names. */
        Stack<String> categoryNodeNames = new Stack<String>();

        /**
         * Instantiates a new row writer visitor.
         */
        RowWriterVisitor()
        {
            super();
        }

        public void visitBeforeChildren(QAxisNode<? extends QNode> nodeStack,
                                        boolean withinCollapsed,
                                        QNodeFormatMutable format,
                                        int symmetricAlignment,
                                        QSpreadsheetLineStyle secondaryOffsetStyle,
                                        QSpreadsheetLineStyle primaryOffsetStyle)
        {
            // Parent rows only push their name here, so that the leaves below them find the full
            // category path on the stack when their row is written.
            if (shouldVisitNodeStack(nodeStack)) {
                doVisit(nodeStack, format, secondaryOffsetStyle, -1);
            }
        }

        public void visit(QAxisNode<? extends QNode> nodeStack,
                          boolean withinCollapsed,
                          int primaryOffset,
                          int secondaryOffset,
                          int primarySize,
                          int secondarySize,
                          QNodeFormatMutable format,
                          QSpreadsheetLineStyle primaryOffsetStyle,
                          QSpreadsheetLineStyle secondaryOffsetStyle,
                          boolean lastVisibleChild)
        {

            // Only leaf rows produce an output line, and parents are handled in
            // visitBeforeChildren.
            if (!view.getRowAxis().hasChildren(nodeStack.getNode())) {
                if (withinCollapsed) {
                    return;
                }

                if (shouldVisitNodeStack(nodeStack)) {
                    // The leaf's own name is pushed as well, so the row header ends with it.
                    doVisit(nodeStack, format, primaryOffsetStyle, secondarySize);
                } else {
                    return;
                }
            } else {
                return;
            }

            // A line end goes before every row except the first, so the output has no trailing
            // line break.
            if (this.needsEOL) {
                writeEndOfLine();
            }

            // The row headers end with a delimiter unless the selection is nodes-only, so the data
            // that follows is already separated from them.
            writeRowHeader(categoryNodeNames);

            if (!isNodesOnlySelection()) {
                // The leaf's offset on the row axis is the row index used for cell lookup.
                writeData(view.getRowAxis().offsetForLeafNodeStack(nodeStack));
            }
            this.needsEOL = true;
        }

        /**
         * Do visit.
         * 
         * @param n
         *            the n
         * @param format
         *            the format
         * @param lineStyle
         *            the line style
         * @param height
         *            the height
         */
        private void doVisit(QAxisNode<? extends QNode> n,
                             QNodeFormatMutable format,
                             QSpreadsheetLineStyle lineStyle,
                             int height)
        {
            // Row axis nodes must be QInternalNode, because the category is read from them.
            QInternalNode node = (QInternalNode) n.getNode();
            // The stack is cut back to the depth of the node's category before the name is pushed.
            // Example: with [East, Boston] and a category at index 1, one name is popped, giving
            // [East, Cambridge]. An index at or past the stack size pops nothing.
            int numberToPopOffStack = this.categoryNodeNames.size()
                                      - view.getRowAxis().indexOf(node.getCategory());

            while (numberToPopOffStack-- > 0) {
                categoryNodeNames.pop();
            }

            categoryNodeNames.push(node.toString());
        }

        /**
         * Write data.
         * 
         * @param row
         *            the row
         * 
         * @return true, if successful
         */
        protected boolean writeData(int row)
        {
            boolean wroteData = false;
            // Every leaf column is scanned, and the selection filters them one by one through
            // contains.
            int columnCount = view.getColumnAxis().getLeafItemCount();
            // One scratch cell is created per row and passed to getCellAt for every column.
            QInternalCell scratchCell = QInternalCell.cFactory.create();

            for (int column = 0; column < columnCount; column++) {

                // if either selection is null, or if it is specified,
                // visit the cells
                if (!isSelectionOnly() || selection.contains(row, column)) {
                    // Collapsed columns are skipped before any delimiter is written.
                    if (view.getColumnAxis().isOffsetCollapsed(column)) {
                        continue;
                    }

                    // A delimiter is written only after a column that produced a value, and the
                    // flag is then reset. Example: with cell values v0, null and v2, column 0
                    // writes v0, column 1 writes a delimiter and then nothing, and column 2 writes
                    // v2 without a delimiter, giving v0, delimiter, v2.
                    if (wroteData) {
                        writeDelimiter();
                        wroteData = false;
                    }
                    QInternalCell cell = view.getCellAt(row, column, scratchCell);
                    if (cell != null) {
                        writeRowColumnValue(row, column);
                        wroteData = true;
                    }
                }
            }

            // This reports whether the last column written produced a value, not whether any
            // column did. visit ignores it.
            return wroteData;

        }
    }
}
