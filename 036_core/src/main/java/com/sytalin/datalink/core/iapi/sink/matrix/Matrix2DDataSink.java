/*
 * Imports a two-dimensional table of records into a model matrix, either by building a new matrix
 * or by updating a target matrix that an earlier import produced. A fresh import creates one
 * column category from the data's column names and one row category from the records, then writes
 * each cell through an IValueSetter. A re-import finds the earlier categories by the location
 * property they were tagged with. rendezvousItems matches data columns and rows to existing items
 * by their stored import names, and process then adds or deletes items to fit before writing
 * values. When the first column holds row names and data is not appended, the work goes to an
 * OLAP2DDataSink instead. Model calculation is stopped and the work is wrapped in a compound audit
 * record for the whole import.
 */
package com.sytalin.datalink.core.iapi.sink.matrix;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkException;
import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.QMatrix2DDataSink;
import com.sytalin.datalink.core.iapi.DataLink;
import com.sytalin.datalink.core.iapi.ValueParser;
import com.sytalin.datalink.core.iapi.sink.olap.ColumnDefinition;
import com.sytalin.datalink.core.iapi.sink.olap.ImportPropertyKeys;
import com.sytalin.datalink.core.iapi.sink.olap.ItemType;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSink;
import com.sytalin.datalink.core.iapi.sink.olap.OLAP2DDataSinkFactory;
import com.sytalin.datalink.core.internal.DirtyEdit;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.CompoundAuditRecord;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Matrix2DDataSink implements ITwoDimensionalDataSink, QMatrix2DDataSink
{
    /**
     * Yields the de-duplicated data column names in order, skipping column 0 when that column
     * holds row names.
     */
    private class ColumnNameIterator implements Iterator<String>
    {
        int ct;

        private ColumnNameIterator()
        {
            this.ct = Matrix2DDataSink.this.useFirstColumnNames ? 1 : 0;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("No remove here!"); //$NON-NLS-1$
        }

        @Override
        public boolean hasNext()
        {
            if (this.ct < Matrix2DDataSink.this.data2D.getColumnCount()) { return true; }
            return false;
        }

        @Override
        public String next()
        {
            return getColumnName(this.ct++);
        }
    }

    /**
     * Yields the names of data columns that have no matching column item (colMap entry -1), for
     * exactly unmappedColumnCount calls to next; it must be consumed before process overwrites
     * those -1 entries with new indices.
     */
    private class UnmappedColumnNameIterator implements Iterator<String>
    {
        private int count;
        private int index;

        private UnmappedColumnNameIterator()
        {
            this.count = Matrix2DDataSink.this.unmappedColumnCount;
            this.index = Matrix2DDataSink.this.getUseFirstColumnNames() ? 1 : 0;
        }

        @Override
        public void remove()
        {
            throw new RuntimeException("No remove here!"); //$NON-NLS-1$
        }

        @Override
        public boolean hasNext()
        {
            if (this.count > 0) { return true; }
            return false;
        }

        @Override
        public String next()
        {
            // Scans colMap forward from the saved index and stops just past the first -1 entry, so
            // index - 1 is the data column whose name is returned; a run past the end of colMap
            // yields null.
            int i;
            this.count--;
            do
            {
                if (this.index >= Matrix2DDataSink.this.colMap.length) { return null; }
                i = Matrix2DDataSink.this.colMap[this.index++];
            }
            while (i != -1);
            return getColumnName(this.index - 1);
        }
    }

    /**
     * Name given to the placeholder row that deleteSiblingsBetween keeps when a deletion would
     * otherwise empty the row category.
     */
    private static final String cEmptyRowName = Messages.getString("Matrix2DDataSink_NoDataItemName"); //$NON-NLS-1$

    /**
     * Stored on the import's categories with the value "row" or "column" so that a later re-import
     * can find them again on the target matrix.
     */
    public static final XAnonymousProperty<String> cImportCategoryLocationKey = XAnonymousProperty.cFactory
        .get("com.sytalin.datalink.matrix.ImportCategoryLocation", String.class, true, false); //$NON-NLS-1$
    /**
     * Marks the placeholder row left by deleteSiblingsBetween; process clears it and renames that
     * row once real data arrives.
     */
    public static final XAnonymousProperty<Boolean> cEmptyRowKey = XAnonymousProperty.cFactory.get(
        "com.sytalin.datalink.matrix.EmptyRowMarker", Boolean.class, true, false); //$NON-NLS-1$

    /**
     * Source name recorded on each imported item and on the row category; a non-null value is what
     * tells imported rows and columns apart from ones added by hand.
     */
    public static final XAnonymousProperty<String> cImportNameKey = XAnonymousProperty.cFactory.get(
        "com.sytalin.datalink.matrix.ImportName", String.class, true, false); //$NON-NLS-1$

    Matrix2DDataSinkFactory factory;

    ITwoDimensionalData data2D;

    QInternalModel model;
    QInternalMatrix table;

    boolean useFirstColumnNames = false;
    boolean appendDataOnUpdate = false;

    /**
     * Lazily built cache of de-duplicated column names, indexed like the data columns; setData
     * resets it whenever the data object changes.
     */
    private List<String> uniqueColumnNames;

    /**
     * Column items whose import name no longer matches any data column; they are removed after the
     * values are written.
     */
    private ArrayList<QInternalNode> columnsToDelete;
    /**
     * Indexed by data column; holds the item index in the column category, or -1 while no item
     * matches.
     */
    private int colMap[];
    /**
     * Indexed by row item at rendezvous time; 1 for an imported row that new data may overwrite,
     * -1 for a row that the value writer must skip.
     */
    private int rowMap[];
    /**
     * Number of data columns, after any name column, that matched no existing column item.
     */
    private int unmappedColumnCount;
    /**
     * Signed count of row items to add (positive) or imported rows to delete from the end
     * (negative) so that the rows fit the record count.
     */
    private int extraRowsNeeded;

    /**
     * Legacy key, still read for backward compatibility. The replacement tag is
     * sUseFirstColumnTag.
     */
    private static final String sDeprecatedUseFirstColumnTag = "UseFirstColumn"; //$NON-NLS-1$

    /**
     * Tags read and written by the state map; the legacy tag above is consulted only when this one
     * is absent.
     */
    private static final String sUseFirstColumnTag = "first-column-header"; //$NON-NLS-1$
    private static final String sAppendDataTag = "AppendData"; //$NON-NLS-1$

    public Matrix2DDataSink(QModel model, Matrix2DDataSinkFactory factory)
    {
        this.factory = factory;
        this.model = (QInternalModel)model;
    }

    /**
     * Compares by identity, so passing the same data object again keeps the cached unique column
     * names.
     */
    @Override
    public void setData(ITwoDimensionalData data)
    {
        if (this.data2D != data)
        {
            this.data2D = data;
            this.uniqueColumnNames = null;
        }
    }

    @Override
    public boolean canProcess()
    {
        if (this.data2D != null) { return true; }
        return false;
    }

    /**
     * Builds unique names in one pass: a repeated name gets a counter suffix from the pattern "{0}
     * {1}", starting at the next counter kept for that root and rising until unused, so columns A,
     * A, A become A, A 1, A 2.
     */
    private void uniquifyColumnNames()
    {
        this.uniqueColumnNames = new ArrayList<String>();
        HashMap<String, Integer> nameRoots = new HashMap<String, Integer>();
        int end = this.data2D.getColumnCount();
        for (int ct = 0; ct < end; ct++)
        {
            String originalName = this.data2D.getColumnName(ct);
            // A linear search over the names accepted so far, which makes the pass quadratic in
            // the column count.
            if (this.uniqueColumnNames.contains(originalName))
            {
                Integer i = nameRoots.get(originalName);
                if (i == null)
                {
                    i = 1;
                }
                String suggestedName = Printf.format("{0} {1}", new Object[] //$NON-NLS-1$
                    { originalName, i });
                while (uniqueColumnNames.contains(suggestedName))
                {
                    i++;
                    suggestedName = Printf.format("{0} {1}", new Object[] //$NON-NLS-1$
                        { originalName, i });
                }
                // ct always equals the list size here, so this add appends.
                this.uniqueColumnNames.add(ct, suggestedName);
                nameRoots.put(originalName, i + 1);
            }
            else
            {
                this.uniqueColumnNames.add(ct, originalName);
                nameRoots.put(originalName, 1);
            }
        }
    }

    /**
     * Builds the unique-name cache on first use, after which indices refer to the same columns as
     * data2D.
     */
    private String getColumnName(int index)
    {
        if (this.uniqueColumnNames == null)
        {
            uniquifyColumnNames();
        }
        return this.uniqueColumnNames.get(index);
    }

    /**
     * Creates count detached items, named from the iterator while it has names and otherwise as
     * root followed by a one-based number counting on from startOffset; for example, startOffset 3
     * gives root4, root5 and so on.
     */
    private ArrayList<QNode> createItems(Iterator<String> iterator, int count, String root, int startOffset)
    {
        ArrayList<QNode> items = new ArrayList<QNode>(count);
        for (int ct = 0; ct < count; ct++)
        {
            QInternalItem item = QInternalItem.cFactory.create();
            String suggestedName;
            // Once the iterator runs out, the remaining items fall back to numbered names, so a
            // short name list still yields count items.
            if (iterator != null && iterator.hasNext())
            {
                Object nameObject = iterator.next();
                if (nameObject instanceof QValue)
                {
                    suggestedName = ((QValue)nameObject).getStringRepresentation().replace('\n', ' ');
                }
                else
                {
                    suggestedName = nameObject.toString();
                }
            }
            else
            {
                // String.valueOf turns a null root into the text "null" rather than failing.
                suggestedName = new StringBuilder(
                    String.valueOf(root)).append(startOffset + 1).toString();
                startOffset++;
            }
            String name = new String(suggestedName);
            int i = 1;
            // Retries with " 1", " 2" and so on after the suggested name until isLegalName accepts
            // one.
            while (!item.isLegalName(name))
            {
                name = new StringBuilder(String.valueOf(suggestedName)).append(" ") //$NON-NLS-1$
                    .append(i++)
                    .toString();
            }
            item.setName(name);
            // Items built without names get "R" as their import name, so they still count as
            // imported rows when a later re-import decides which rows it may overwrite or delete.
            if (iterator != null)
            {
                item.set(cImportNameKey, name);
            }
            else
            {
                item.set(cImportNameKey, "R"); //$NON-NLS-1$
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Runs one import: updates the target matrix when one is set, otherwise builds a new matrix;
     * the finally block ends progress, ends the batch update when a table is set, restarts
     * calculation and closes the audit record even when the import throws.
     */
    @Override
    public void process() throws TwoDimensionalDataSinkException
    {
        final IProgressManager consumer = ThreadProgressManager.getCurrent();
        QInternalCategory rowCategory = null;
        QInternalCategory columnCategory = null;
        boolean firstColumnIsHeaders = getUseFirstColumnNames();
        final int startColumn = firstColumnIsHeaders ? 1 : 0;

        // The audit description names the target matrix when one exists and uses a generic entry
        // for a new import.
        CompoundAuditRecord record = CompoundAuditRecord
            .beginCompoundRecord(this.table != null
                ? Printf.format(Messages.getString("Matrix2DDataSink_AuditEntry1"), new Object[] { this.table.getName() }) //$NON-NLS-1$
                : Messages.getString("Matrix2DDataSink_AuditEntry0")); //$NON-NLS-1$

        this.model.stopCalculation();

        final int rowCount = this.data2D.getRowCount();
        final int columnCount = this.data2D.getColumnCount();
        TaskProgress.beginTask(2);
        try
        {
            if (this.table != null)
            {
                for (int ct = 0, categoryCount = this.table.getCategories().size(); ct < categoryCount; ct++)
                {
                    QInternalCategory cat = (QInternalCategory)this.table.getCategories().get(ct);
                    String loc = DataLink.getProperty(cat, cImportCategoryLocationKey);
                    if ("row".equals(loc)) //$NON-NLS-1$
                    {
                        rowCategory = cat;
                    }
                    else if ("column".equals(loc)) //$NON-NLS-1$
                    {
                        columnCategory = cat;
                    }
                }
                // Re-import in place, unless the first column holds row names and data is
                // replaced, which goes to the OLAP path below.
                if (this.appendDataOnUpdate || !useFirstColumnNames)
                {
                    new DirtyEdit(this.table, false).post();
                    this.table.beginBatchUpdate(false);

                    TaskProgress.increment();
                    consumer.update(0.0d);
                    if (rowCategory != null && columnCategory != null)
                    {

                        final double total = columnCategory.getItemCount()
                            + rowCategory.getItemCount() + rowCount * columnCount;
                        double done = 0.0d;
                        // Captured before any rows are added, so appended records start writing
                        // just after the existing items.
                        final int initialRowOffset = this.appendDataOnUpdate
                                ? rowCategory.getItemCount() : 0;
                        // Sets colMap, rowMap, unmappedColumnCount, extraRowsNeeded and
                        // columnsToDelete, which every step below reads.
                        rendezvousItems(columnCategory, rowCategory);

                        done += columnCategory.getItemCount() + rowCategory.getItemCount();
                        consumer.update(done / total);

                        // New column items are named by the unmapped iterator and then the same -1
                        // entries are given consecutive indices from the old child count, in the
                        // same order, so each new item lines up with its data column.
                        if (this.unmappedColumnCount > 0)
                        {
                            int end = columnCategory.getChildCount();
                            ArrayList<QNode> columns = createItems(
                                new UnmappedColumnNameIterator(), this.unmappedColumnCount,
                                Messages.getString("Matrix2DDataSink3"), end); //$NON-NLS-1$
                            columnCategory.addChildNodes(columnCategory.getChildCount(),
                                columns);

                            int index = end;
                            for (int ct = getUseFirstColumnNames() ? 1 : 0; ct < this.colMap.length; ct++)
                            {
                                if (this.colMap[ct] == -1)
                                {
                                    this.colMap[ct] = index++;
                                }
                            }
                        }
                        // A first row carrying the empty-row marker that deleteSiblingsBetween may
                        // have set earlier is given a numbered name and cleared of the marker.
                        QInternalNode firstChild = rowCategory.getChildAt(0);
                        if (rowCount > 0 && Boolean.TRUE.equals(firstChild.get(cEmptyRowKey)))
                        {
                            firstChild.setName(new StringBuilder(
                                String.valueOf(Messages.getString("Matrix2DDataSink2"))).append(1)
                                    .toString());
                            firstChild.set(cEmptyRowKey, null);
                        }
                        // For example, 4 records against 3 existing rows of which one was added by
                        // hand give 4 - 3 + 1 = 2, so two numbered rows are appended.
                        if (this.extraRowsNeeded > 0)
                        {
                            ArrayList<QNode> rows = createItems(null, this.extraRowsNeeded,
                                Messages.getString("Matrix2DDataSink2"), //$NON-NLS-1$
                                rowCategory.getItemCount());
                            rowCategory.addChildNodes(rowCategory.getChildCount(), rows);
                        }
                        else if (this.extraRowsNeeded < 0)
                        {
                            // Walks rows from the last backwards, collecting runs of imported rows
                            // under one parent and deleting each run when it is broken by a
                            // hand-added row, a parent change or the end, until enough rows have
                            // gone.
                            int index = rowCategory.getItemCount();
                            QInternalNode last = null;
                            QInternalNode first = null;
                            while (index-- > 0 && this.extraRowsNeeded < 0)
                            {
                                QInternalItem item = rowCategory.getItemAt(index);
                                if (DataLink.getProperty(item, cImportNameKey) != null)
                                {
                                    this.extraRowsNeeded++;
                                    // Because the walk runs backwards, last holds the highest
                                    // index of the run and first the lowest.
                                    if (last != null && item.getParent() != last.getParent())
                                    {
                                        deleteSiblingsBetween(first, last);
                                        last = null;
                                        first = null;
                                    }
                                    if (last == null)
                                    {
                                        last = item;
                                    }
                                    first = item;
                                }
                                else if (last != null)
                                {
                                    deleteSiblingsBetween(first, last);
                                    last = null;
                                    first = null;
                                }

                            }
                            // Flushes the final run still pending when the walk ends.
                            if (last != null)
                            {
                                deleteSiblingsBetween(first, last);
                            }
                        }
                        new DirtyEdit(table, true).post();

                        // Every dimension starts at 0, so only the row and column axes change
                        // while writing; other categories of the matrix stay at their first
                        // position.
                        final XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(
                            this.table.getArity());
                        coordinate.setAllDimensions(0);
                        final int columnAxis = this.table.getAxisOf(columnCategory);
                        final int rowAxis = this.table.getAxisOf(rowCategory);

                        final double previousDone = done;
                        this.table.setValues(new IValueSetter()
                        {
                            @Override
                            public void setValues(QContext context)
                            {
                                // With no records, the first row of each mapped column is set to
                                // the empty value.
                                if (rowCount == 0)
                                {
                                    coordinate.setDimensionValue(rowAxis, 0);
                                    for (int column = startColumn; column < columnCount; column++)
                                    {
                                        int tableColIndex = Matrix2DDataSink.this.colMap[column];
                                        coordinate.setDimensionValue(columnAxis, tableColIndex);
                                        context.setValue(coordinate,
                                            QInternalValueFactory.cEmptyValue);
                                    }
                                }
                                else
                                {
                                    double done = 0.0d;
                                    // Skips rows marked -1 in rowMap; rows at or beyond rowMap's
                                    // length, including those just appended, are always written.
                                    // With rowMap [1, -1, 1], records go to rows 0, 2, 3 and 4.
                                    int tableRow = initialRowOffset;
                                    Matrix2DDataSink.this.data2D.rewind();

                                    while (Matrix2DDataSink.this.data2D.nextRecord())
                                    {
                                        while (tableRow < Matrix2DDataSink.this.rowMap.length
                                            && Matrix2DDataSink.this.rowMap[tableRow] < 0)
                                        {
                                            tableRow++;
                                        }
                                        coordinate.setDimensionValue(rowAxis, tableRow);
                                        for (int column = startColumn; column < columnCount; column++)
                                        {
                                            int tableColIndex = Matrix2DDataSink.this.colMap[column];
                                            coordinate.setDimensionValue(columnAxis, tableColIndex);

                                            QValue value = ValueParser
                                                .getParser(
                                                    Matrix2DDataSink.this.data2D.getType(column))
                                                .parseValue(
                                                    Matrix2DDataSink.this.data2D.getColumn(column));

                                            context.setValue(coordinate, value);
                                        }
                                        done += columnCount;
                                        consumer.update((previousDone + done) / total);

                                        tableRow++;
                                    }
                                }
                            }

                        });
                        // Stale columns are removed only after the values are written.
                        for (int ct = 0; ct < this.columnsToDelete.size(); ct++)
                        {
                            QInternalItem item = (QInternalItem)this.columnsToDelete.get(ct);
                            columnCategory.removeChildNode(item);
                        }
                        return;
                    }
                    else
                    {
                        // Raised when the target matrix lacks a category tagged "row" or one
                        // tagged "column".
                        throw new TwoDimensionalDataSinkException(
                            Messages.getString("Matrix2DDataSink17")); //$NON-NLS-1$
                    }
                }
                // Reached when the first column holds row names and data is replaced rather than
                // appended.
                doOlapImport(consumer, rowCategory, columnCategory);
                return;
            }
            consumer.update(Messages.getString("Matrix2DDataSink6")); //$NON-NLS-1$

            // Progress is spread over two passes per column and row: building items, then writing
            // values.
            final double total = 2 * (columnCount + rowCount);
            ArrayList<QNode> columns = createItems(new ColumnNameIterator(),
                columnCount - startColumn, Messages.getString("Matrix2DDataSink3"), 0); //$NON-NLS-1$
            consumer.update(columnCount / total);

            ArrayList<String> rowNames = new ArrayList<String>(rowCount);
            // Reading the row names uses up the records, which is why the data is rewound again
            // before the values are written.
            if (firstColumnIsHeaders)
            {
                this.data2D.rewind();
                while (this.data2D.nextRecord())
                {
                    Object obj = this.data2D.getColumn(0);

                    rowNames.add(obj != null ? obj.toString() : "Row"); //$NON-NLS-1$
                }
            }
            // Without a name column the list is empty and every row gets a numbered name.
            List<QNode> rows = createItems(rowNames.iterator(), rowCount,
                Messages.getString("Matrix2DDataSink2"), 0); //$NON-NLS-1$

            consumer.update((rowCount + columnCount) / total);

            if (rows.size() > 0)
            {
                rowCategory = QInternalCategory.cFactory.create();
                rowCategory.setName(Messages.getString("Matrix2DDataSink2")); //$NON-NLS-1$
                rowCategory.addChildNodes(0, rows);
                rowCategory.set(cImportCategoryLocationKey, "row"); //$NON-NLS-1$
                // The row category keeps the raw name of column 0 as its import name, which
                // doOlapImport later copies to the OLAP key.
                if (this.useFirstColumnNames)
                {
                    rowCategory.set(cImportNameKey, this.data2D.getColumnName(0));
                }
            }
            if (columns.size() > 0)
            {
                columnCategory = QInternalCategory.cFactory.create();
                columnCategory.setName(Messages.getString("Matrix2DDataSink3")); //$NON-NLS-1$
                columnCategory.addChildNodes(0, columns);
                columnCategory.set(cImportCategoryLocationKey, "column"); //$NON-NLS-1$
            }

            this.table = QInternalMatrix.cFactory.create();
            this.table.createFormula();

            this.table.beginBatchUpdate(false);

            if (columnCategory != null)
            {
                this.table.addCategory(columnCategory);
            }
            if (rowCategory != null)
            {
                this.table.addCategory(rowCategory);
            }
            consumer.update(Messages.getString("Matrix2DDataSink13")); //$NON-NLS-1$

            // Categories are added only when non-empty; if neither exists the import fails below.
            this.data2D.rewind();
            if (this.table.getCategories().size() > 0)
            {
                this.table.forceName(Messages.getString("Matrix2DDataSink14"), false); //$NON-NLS-1$
                final XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(2);

                final int columnAxis = this.table.getAxisOf(columnCategory);
                final int rowAxis = this.table.getAxisOf(rowCategory);

                this.table.setValues(new IValueSetter()
                {
                    @Override
                    public void setValues(QContext context)
                    {
                        int row = 0;

                        while (Matrix2DDataSink.this.data2D.nextRecord())
                        {
                            consumer.update((row + rowCount + columnCount) / total);
                            coordinate.setDimensionValue(rowAxis, row);
                            for (int column = startColumn; column < columnCount; column++)
                            {
                                // A new matrix has no gaps, so data column c maps straight to item
                                // c - startColumn.
                                coordinate.setDimensionValue(columnAxis, column - startColumn);

                                QValue value = ValueParser
                                    .getParser(Matrix2DDataSink.this.data2D.getType(column))
                                    .parseValue(Matrix2DDataSink.this.data2D.getColumn(column));

                                context.setValue(coordinate, value);
                            }
                            row++;
                        }
                    }

                });
            }
            else
            {
                throw new TwoDimensionalDataSinkException(
                    Messages.getString("Matrix2DDataSink15")); //$NON-NLS-1$
            }
        }
        finally
        {
            TaskProgress.endTask();
            if (this.table != null)
            {
                this.table.endBatchUpdate(false);
            }
            this.model.startCalculation();

            record.endRecord();
        }
    }

    /**
     * Deletes the siblings from first through latest, which share one parent. If they are all of
     * that parent's children, the first is kept as a marked placeholder when the parent is the
     * category, or when every item of the category is in the run and there is more than one;
     * otherwise the parent itself is deleted by recursing upward. A null parent stops the process.
     */
    private void deleteSiblingsBetween(QInternalNode first, QInternalNode latest)
    {
        if (first.getParent() == null) { return; }
        int count = latest.getChildIndex() - first.getChildIndex() + 1;
        // count is only the index span, so it equals the child count exactly when the run covers
        // the whole parent.
        if (count == first.getParent().getChildCount())
        {
            if (first.getParent() == first.getCategory())
            {
                first.setName(cEmptyRowName);
                first.set(cEmptyRowKey, Boolean.TRUE);
                if (count > 1)
                {
                    first.getParent().removeChildNodes(first.getNextSibling(), latest);
                }
            }
            else if (count == first.getCategory().getItemCount() && count > 1)
            {
                first.setName(cEmptyRowName);
                first.set(cEmptyRowKey, Boolean.TRUE);

                first.getParent().removeChildNodes(first.getNextSibling(), latest);
            }
            else
            {
                // Removing the parent instead leaves no empty group behind; the recursion may
                // climb further when the parent is also an only child.
                deleteSiblingsBetween(first.getParent(), first.getParent());
            }
        }
        else
        {
            first.getParent().removeChildNodes(first, latest);
        }
    }

    /**
     * Matches existing items to the data by import name and works out the row adjustment. A column
     * item matches the first data column, after any name column, whose unique name equals its
     * import name; when two items carry the same name the later one wins in colMap.
     */
    private void rendezvousItems(QInternalCategory columnCategory, QInternalCategory rowCategory)
    {
        this.columnsToDelete = new ArrayList<QInternalNode>();
        int end = columnCategory.getItemCount();
        int end2 = this.data2D.getColumnCount();
        int start = getUseFirstColumnNames() ? 1 : 0;

        this.colMap = new int[end2];
        Arrays.fill(this.colMap, -1);

        for (int ct = 0; ct < end; ct++)
        {
            QInternalItem item = columnCategory.getItemAt(ct);
            String rn = DataLink.getProperty(item, cImportNameKey);
            if (rn != null)
            {
                boolean found = false;
                for (int i = start; i < end2 && !found; i++)
                {
                    if (getColumnName(i).equals(rn))
                    {
                        this.colMap[i] = ct;
                        found = true;
                    }
                }
                // In append mode unmatched columns are kept, because older rows still hold their
                // values.
                if (!found && !this.appendDataOnUpdate)
                {
                    this.columnsToDelete.add(item);
                }
            }
        }
        this.unmappedColumnCount = 0;
        for (int ct = start; ct < end2; ct++)
        {
            if (this.colMap[ct] == -1)
            {
                this.unmappedColumnCount++;
            }
        }

        end = rowCategory.getItemCount();
        int unmappedRows = 0;
        this.rowMap = new int[end];
        Arrays.fill(this.rowMap, -1);
        // When replacing, imported rows may be overwritten while hand-added rows count as unmapped
        // and are skipped.
        if (!this.appendDataOnUpdate)
        {
            for (int ct = 0; ct < end; ct++)
            {
                QInternalItem item = rowCategory.getItemAt(ct);
                if (DataLink.getProperty(item, cImportNameKey) != null)
                {
                    this.rowMap[ct] = 1;
                }
                else
                {
                    unmappedRows++;
                }
            }
        }
        else
        {
            // When appending, every existing row counts as unmapped, so extraRowsNeeded equals the
            // record count and every record gets a new row.
            unmappedRows = rowCategory.getItemCount();
        }

        // When replacing, this is record count minus imported-row count.
        this.extraRowsNeeded = this.data2D.getRowCount() - rowCategory.getItemCount()
            + unmappedRows;
    }

    /**
     * Hands the import to an OLAP sink: our import names are first copied to the OLAP keys, then
     * column 0 becomes the row category and the column category names the item category, with
     * category synchronisation on.
     */
    private void doOlapImport(IProgressManager consumer, QInternalCategory rowCategory,
        QInternalCategory columnCategory) throws TwoDimensionalDataSinkException
    {
        OLAP2DDataSink sink = new OLAP2DDataSink(this.model, new OLAP2DDataSinkFactory());
        if (rowCategory != null)
        {
            fixPropertyKeys(rowCategory, false);
        }
        if (columnCategory != null)
        {
            fixPropertyKeys(columnCategory, true);
        }

        sink.setData(this.data2D);
        if (this.table != null)
        {
            this.table.set(ImportPropertyKeys.cSynchronizeCategoriesKey, Boolean.TRUE);
        }
        sink.setTarget(this.table);
        sink.setSynchronizeCategories(true);

        // Clears any skip flag so every data column is imported.
        for (ColumnDefinition def : sink.getColumns())
        {
            def.setSkipped(false);
        }
        sink.getColumns()[0].setType(ColumnDefinition.Type.Category);
        sink.getColumns()[0].setRendezvousCategory(rowCategory);
        if (columnCategory != null)
        {
            sink.setItemCategoryName(columnCategory.getName());
        }

        sink.process();
    }

    /**
     * Copies this sink's import name to the OLAP import-name key on the category and on each item
     * that has one; on the column category, those items are also given the no-summary item type.
     */
    private void fixPropertyKeys(QInternalCategory category, boolean itemCategory)
    {
        String n = DataLink.getProperty(category, cImportNameKey);
        if (n != null)
        {
            category.set(ImportPropertyKeys.cImportNameKey, n);
        }
        for (int ct = 0, end = category.getItemCount(); ct < end; ct++)
        {
            QInternalItem item = category.getItemAt(ct);
            n = DataLink.getProperty(item, cImportNameKey);
            if (n != null)
            {
                item.set(ImportPropertyKeys.cImportNameKey, n);
                if (itemCategory)
                {
                    item.set(ImportPropertyKeys.cImportItemTypeKey,
                        ItemType.cNoSummary.getId());
                }
            }
        }
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }

    @Override
    public ITwoDimensionalData getData()
    {
        return null;
    }

    public boolean getUseFirstColumnNames()
    {
        return this.useFirstColumnNames;
    }

    public void setUseFirstColumnNames(boolean useFirstColumnNames)
    {
        this.useFirstColumnNames = useFirstColumnNames;
    }

    public boolean isAppendDataOnUpdate()
    {
        return this.appendDataOnUpdate;
    }

    public void setAppendDataOnUpdate(boolean appendDataOnUpdate)
    {
        this.appendDataOnUpdate = appendDataOnUpdate;
    }

    @Override
    public void setTarget(QMatrix table)
    {
        this.table = (QInternalMatrix)table;
    }

    @Override
    public QMatrix getTarget()
    {
        return this.table;
    }

    @Override
    public TwoDimensionalDataSinkFactory getFactory()
    {
        return this.factory;
    }

    /**
     * Only the two option flags are saved; the target and data are not part of the state.
     */
    @Override
    public Map<String, Object> getStateMap(QModel model)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(sUseFirstColumnTag, Boolean.valueOf(this.useFirstColumnNames));
        map.put(sAppendDataTag, Boolean.valueOf(this.appendDataOnUpdate));
        return map;
    }

    /**
     * Missing keys leave the current settings unchanged.
     */
    @Override
    public void setStateMap(Map<String, Object> map, QModel model)
    {
        // The current tag takes precedence, and the legacy tag is read only when the current one
        // is absent.
        if (map.containsKey(sUseFirstColumnTag))
        {
            this.useFirstColumnNames = ObjectUtilities
                .getBooleanValue(map.get(sUseFirstColumnTag));
        }
        else if (map.containsKey(sDeprecatedUseFirstColumnTag))
        {
            this.useFirstColumnNames = ObjectUtilities
                .getBooleanValue(map.get(sDeprecatedUseFirstColumnTag));
        }
        if (map.containsKey(sAppendDataTag))
        {
            this.appendDataOnUpdate = ObjectUtilities.getBooleanValue(map.get(sAppendDataTag));
        }
    }
}
