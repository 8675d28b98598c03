/*
 * Lets the user drop aggregation fields, read as a FieldList under
 * DataSourcePane.cAggregationFieldFlavor, onto a spreadsheet view of an aggregation matrix, where
 * each field becomes a summarized data item. During the drag, updateDrag works in one of two
 * modes. Over the body it shows either a ghost category tile on the nearest row or column axis,
 * when the matrix has no data-item category yet, or a translucent insertion bar, when one exists.
 * Near an axis it hands events to the tile container found by calculateCategoryDrop. On release,
 * acceptDrop either lets that container drop or defers drop, which configures summarizers and
 * changes the matrix in an undoable async task, then formats and auto-sizes the new items. The
 * fields targetAxis, ghost, dragPainter, layeredPane, canAdd and entered carry state from
 * updateDrag to acceptDrop, and dragExit and cleanup reset it.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.core.api.matrix.QDataItemCategory;
import com.sytalin.aggregation.ui.api.FieldList;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.RangeExpansionPolicy;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.sytalin.ui.iapi.spreadsheet.AbstractSpreadsheetCategoryDropTarget;
import com.sytalin.ui.iapi.spreadsheet.QInternalSpreadsheetComponent;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.numberformat.NumberFormatManager;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.ui.api.async.AbstractVoidAsyncTask;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.dnd.DropAction;
import com.dornelix.general.ui.api.dnd.XDropContext;
import com.dornelix.general.ui.iapi.swing.SubxSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class QueryResultSpreadsheetDropTarget extends AbstractSpreadsheetCategoryDropTarget<QSpreadsheetComponent> {

    public QueryResultSpreadsheetDropTarget() {
    }

    /**
     * Completes a drop of the preferred flavor and reports whether it was taken. Without a current
     * axis container, the field list is read at once, while the Transferable is still valid, and
     * the matrix work is queued for later on the event thread. If the transfer data cannot be read
     * the method returns false. With a current container, the container under the drop point makes
     * the drop.
     */
    public boolean acceptDrop(XDropContext dropContext) {
        boolean success = false;
        final Transferable t = dropContext.getTransferable();
        final Point location = dropContext.getLocation();
        Component component = dropContext.getComponent();
        if (t.isDataFlavorSupported(getPreferredDataFlavor())) {
            if (currentDropTarget == null) {
                // Read before the finally block's cleanup() sets ghost to null; it stays null in
                // insertion-bar mode, where the category already exists.
                final QCategory itemCategory = ghost != null ? ghost.getCategory() : null;
                try {
                    final FieldList list = (FieldList) t.getTransferData(DataSourcePane.cAggregationFieldFlavor);
                    // Deferred so the drop callback returns before drop runs configureSummarizer
                    // and starts the async task.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            drop(itemCategory, list, location);
                        }
                    });
                    success = true;
                } catch (Exception e) {
                    // The finally block still runs on this return, so the ghost or insertion bar
                    // is removed even when reading the data fails.
                    return false;
                } finally {
                    cleanup();
                }
            } else {
                // Recomputed from the drop point rather than reusing the container tracked while
                // dragging; if no container lies under the point, success stays false.
                currentDropTarget = calculateCategoryDrop(getLocalPoint(component, location));
                if (currentDropTarget != null) {
                    success = currentDropTarget.drop(dropContext.getTransferable(), component, location, dropContext.getDropAction());
                }
                // Cleared so the next drag starts again with no container until updateDrag picks
                // one.
                currentDropTarget = null;
            }
        }
        return success;
    }

    /**
     * Builds one SummarizedField per dropped field and lets configureSummarizer change or drop it;
     * a null result leaves that field out, and if none remain nothing changes. Otherwise an async
     * task wraps the matrix change in target.perform. The first time, a data-item category is
     * created from itemCategory, the ghost's category, and placed on targetAxis; later, the new
     * items are added to the existing category at an index derived from the drop point.
     */
    protected void drop(final QCategory itemCategory, final FieldList fields, final Point location) {
        final List<SummarizedField> sumFields = CollectionUtilities.createArrayList();
        for (IAggregationField af : fields) {
            // Each field starts from the summarizer produced by create() on its default
            // summarizer, which the setup step may then replace.
            SummarizedField field = new SummarizedField(af, (ISummarizer) af.getDefaultSummarizer().create());
            SummarizedField sumField = configureSummarizer(field);
            if (sumField != null) {
                sumFields.add(sumField);
            }
        }
        // For example, if three fields are dropped and the setup step returns null for one, two
        // data items are created.
        if (sumFields.size() > 0) {
            AsyncUtilities.run(target.getComponent(), Messages.getString("QueryResultSpreadsheetDropTarget_ProgressMessage"), new AbstractVoidAsyncTask() { //$NON-NLS-1$
                protected void execute() throws Exception {
                    target.perform(Messages.getString("QueryResultSpreadsheetDropTarget_UndoName"), new VoidOperation() { //$NON-NLS-1$
                        public void execute() {
                            TaskProgress.beginTask(fields.size());
                            QInternalProjectionNodeRange selection = null;
                            try {
                                // Whether the matrix already has a data-item category decides
                                // between creating the category and adding items to it.
                                QDataItemCategory dataItemCategory = QDataItemCategory.cFactory.find(target.getProjection().getMatrix());
                                List<QDataItem> created;
                                if (dataItemCategory == null) {
                                    // Category and item names are made legal against the matrix
                                    // through QueryResultAxisDropTarget.legalizeName before the
                                    // category is placed on the axis.
                                    dataItemCategory = QDataItemCategory.cFactory.create(itemCategory, ((QCategoryAxis) targetAxis.getAxis()).getMatrix(), sumFields);
                                    QueryResultAxisDropTarget.legalizeName(((QCategoryAxis) targetAxis.getAxis()).getMatrix(), dataItemCategory.getCategory());
                                    for (QItem item : dataItemCategory.getCategory().getItems()) {
                                        QueryResultAxisDropTarget.legalizeName(((QCategoryAxis) targetAxis.getAxis()).getMatrix(), item);
                                    }
                                    // The index comes from the drop point among the axis tiles, as
                                    // it did for the ghost while dragging, and a Move drop onto
                                    // targetAxis places the category there.
                                    int index = targetAxis.calculateCategoryDropIndex(location, dataItemCategory.getCategory());
                                    targetAxis.drop(dataItemCategory.getCategory(), DropAction.Move, targetAxis, index);
                                    target.getProjection().setVisibleItemDescriptors(itemCategory, Collections.singletonList("Summarization Method")); //$NON-NLS-1$
                                    created = dataItemCategory.getDataItems();
                                } else {
                                    // Index 0 runs addItems under ExpandBelow and any other index
                                    // under ExpandAbove. For example, a drop before the first item
                                    // gives 0 and ExpandBelow, and a drop after the second item
                                    // gives 2 and ExpandAbove.
                                    final int itemIndex = computeInsertionIndex(dataItemCategory.getCategory(), location);
                                    RangeExpansionPolicy rep = itemIndex == 0 ? RangeExpansionPolicy.ExpandBelow : RangeExpansionPolicy.ExpandAbove;
                                    // A separate final variable is needed because dataItemCategory
                                    // is reassigned and so cannot be used inside the anonymous
                                    // operation.
                                    final QDataItemCategory dc = dataItemCategory;
                                    created = RangeExpansionPolicy.performWithExpansionPolicy(rep, new IOperation<List<QDataItem>>() {
                                        public List<QDataItem> perform() {
                                            return dc.addItems(itemIndex, sumFields);
                                        }
                                    });
                                }

                                // Every created item gets a number format, and all of them are
                                // joined into one range: the first item starts it and each later
                                // item extends it through createViaSelection.
                                for (QDataItem dataItem : created) {
                                    formatDataItem(dataItem);
                                    if (selection == null) {
                                        selection = (QInternalProjectionNodeRange) target.getProjection().createNodeRange(dataItem.getItem());
                                    } else {
                                        selection = selection.createViaSelection(dataItem.getItem(), true, true);
                                    }
                                }

                                TaskProgress.increment();
                            } finally {
                                // In a finally block so the progress task ends even when creating
                                // the category or items throws.
                                TaskProgress.endTask();
                            }

                            // Auto-sizing runs only for ranges under 100000 cells, and
                            // performBeforeCommit runs it within the transaction, before the
                            // commit.
                            if (selection != null && selection.getCellCount() < 100000) {
                                final QInternalProjectionNodeRange fSelection = selection;
                                TransactionManager.instance().performBeforeCommit(new VoidOperation() {
                                    public void execute() {
                                        TaskProgress.beginTask(Messages.getString("QueryResultSpreadsheetDropTarget_AutoSizeProgressMsg")); //$NON-NLS-1$
                                        try {
                                            ((QInternalSpreadsheetComponent) target).doAutoSize(fSelection, true);
                                        } finally {
                                            TaskProgress.endTask();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                // Fields is never empty here, since sumFields has at least one entry; whether the
                // task can be cancelled follows the source of the first field.
                public boolean isCancelable() {
                    return fields.get(0).getSource().isCancelable();
                }

                // A root cause of OperationCanceledException is ignored; any other error shows its
                // root-cause message in an error dialog and is then raised as a SoftException
                // under the given key.
                public void exception(Exception t) throws Exception {
                    Throwable rootCause = ExceptionUtilities.getRootCause(t);
                    if (!(rootCause instanceof OperationCanceledException)) {
                        JOptionPane.showMessageDialog(target.getComponent(), Messages.getString("QueryResultSpreadsheetDropTarget_DataItemUpdateErrorMessage") + rootCause.getLocalizedMessage(), //$NON-NLS-1$
                                Messages.getString("QueryResultSpreadsheetDropTarget_UpdateErrorTitle"), //$NON-NLS-1$
                                JOptionPane.ERROR_MESSAGE);
                        SoftException.raise("com.sytalin.aggregation.ui.internal.sql", t); //$NON-NLS-1$
                    }
                }
            });
        }
    }

    /**
     * Chooses a format from the result type the summarizer gives for the item's field, all in the
     * default locale. Integer gets the grouped pattern "#,##0", so 1234567 shows as 1,234,567 in
     * an English locale; Double gets the accounting style, and Date or DateTime gets the default
     * date format. Other types keep their format, and nothing is done when the item's range has no
     * mutable number format interface.
     */
    protected void formatDataItem(QDataItem dataItem) {
        IHasNumberFormat.Mutable selection = target.getProjection().createNodeRange(dataItem.getItem()).getInterface(IHasNumberFormat.Mutable.class);
        if (selection != null) {
            ISummarizer summarizer = dataItem.getField().getSummarizer();
            DataType type = summarizer.getResultType(dataItem.getField().getField());
            XStandardNumberFormat format = null;
            if (type == DataType.Integer) {
                format = XStandardNumberFormat.cFactory.getNumberFormat("#,##0", Locale.getDefault()); //$NON-NLS-1$
            } else if (type == DataType.Double) {
                format = NumberFormatManager.getInstance().getAccountingStyle(Locale.getDefault());
            } else if (type == DataType.Date || type == DataType.DateTime) {
                format = NumberFormatManager.getInstance().getDefaultDateFormat(Locale.getDefault());
            }
            if (format != null) {
                selection.setNumberFormat(format);
            }
        }
    }

    /**
     * Passes the spreadsheet component, the field and its current summarizer to
     * IAggregatorSetupPanel.Utilities.setupSummarizer; the result, possibly null, decides whether
     * drop keeps the field.
     */
    protected SummarizedField configureSummarizer(SummarizedField sumField) {
        return IAggregatorSetupPanel.Utilities.setupSummarizer(target.getComponent(), sumField.getField(), sumField.getSummarizer(), true);
    }

    /**
     * Returns whether a drop at the current point would be taken. isOverSpreadsheet chooses
     * between body mode and axis mode. In body mode, the first event after entering, or a
     * DragEnter event, reads the fields, sets canAdd and builds the ghost or insertion bar; later
     * DragOver and DropActionChange events only move them.
     */
    public boolean updateDrag(XDropContext dropContext) {
        Transferable t = dropContext.getTransferable();
        Component component = dropContext.getComponent();
        Point location = dropContext.getLocation();

        if (t.isDataFlavorSupported(getPreferredDataFlavor())) {

            if (isOverSpreadsheet(component, location)) {

                // On moving from an axis container into the body, the container is told the drag
                // left it.
                if (currentDropTarget != null) {
                    currentDropTarget.dragExit(component);
                    currentDropTarget = null;
                }

                // Follow-up events in body mode; any other event type, or a field list rejected
                // when entering, refuses the drop.
                if (entered && dropContext.getDragEvent() != XDropContext.DragEventType.DragEnter) {
                    if (dropContext.getDragEvent() == XDropContext.DragEventType.DragOver || dropContext.getDragEvent() == XDropContext.DragEventType.DropActionChange) {
                        if (canAdd) {
                            if (ghost != null) {
                                // The ghost is moved only when the nearest axis or its index
                                // changes; it is taken from its old parent, repainting that area
                                // first, and inserted into the new axis at the index.
                                targetAxis = calculateNearestAxis(getLocalPoint(component, location));
                                int index = targetAxis.calculateCategoryDropIndex(location, ghost.getCategory());
                                if (targetAxis != ghost.getComponent().getParent() || index != targetAxis.getIndexForCategory(ghost.getCategory())) {
                                    ghost.getComponent().getParent().repaint();
                                    ghost.getComponent().getParent().remove(ghost.getComponent());
                                    targetAxis.getComponent().add(ghost.getComponent(), index);
                                    targetAxis.getComponent().revalidate();
                                    targetAxis.getComponent().repaint();
                                }
                            } else {
                                // Without a ghost, the insertion bar is in use, and the drop is
                                // taken only when updateDragPainter finds an index of 0 or more.
                                QDataItemCategory dataItemCategory = QDataItemCategory.cFactory.find(target.getProjection().getMatrix());
                                if (dataItemCategory != null) {
                                    if (updateDragPainter(dataItemCategory.getCategory(), location) >= 0) {
                                        return true;
                                    }
                                    return false;
                                }
                            }
                            // In ghost mode any drop action other than None is accepted.
                            if (dropContext.getDropAction() != DropAction.None) {
                                return true;
                            }
                            return false;
                        }
                        return false;
                    } else {
                        return false;
                    }

                }
                // Entering body mode: canAdd needs a non-empty list, a matrix with the
                // QAggregationMatrix interface, and every field addable and not an
                // IAggregationRowField. For example, a list holding one row field sets canAdd to
                // false and the drop is refused.
                entered = true;
                FieldList fields = null;
                try {
                    fields = (FieldList) t.getTransferData(DataSourcePane.cAggregationFieldFlavor);
                } catch (Exception e) {
                    return false;
                }
                QAggregationMatrix agMatrix = target.getProjection().getMatrix().getInterface(QAggregationMatrix.class);
                canAdd = (fields != null && agMatrix != null && fields.size() > 0);
                for (IAggregationField field : fields) {
                    canAdd = canAdd && agMatrix.canAddField(field) && !(field instanceof IAggregationRowField);
                }
                if (canAdd) {
                    QDataItemCategory dataItemCategory = QDataItemCategory.cFactory.find(target.getProjection().getMatrix());
                    // No data-item category yet: if the nearest axis's matrix can take a new
                    // category, a ghost tile for a placeholder category is inserted at the index
                    // under the point.
                    if (dataItemCategory == null) {
                        targetAxis = calculateNearestAxis(getLocalPoint(component, location));
                        if (((QCategoryAxis) targetAxis.getAxis()).getMatrix().canAddCategory()) {
                            QInternalCategory itemCategory = QInternalCategory.cFactory.create(Messages.getString("QueryResultSpreadsheetDropTarget_CategoryDataItemName")); //$NON-NLS-1$
                            ghost = targetAxis.createTileForCategory(itemCategory, true);
                            int index = targetAxis.calculateCategoryDropIndex(location, itemCategory);
                            targetAxis.getComponent().add(ghost.getComponent(), index);
                            targetAxis.getComponent().revalidate();
                            targetAxis.getComponent().repaint();
                            return true;
                        }
                        return false;
                    } else if (dataItemCategory.canAddItem()) {
                        // A category that can take items gets a translucent bar (RGB 80, 130, 130
                        // with alpha 155) in the DRAG_LAYER of the enclosing JLayeredPane, so it
                        // draws above the grid; updateDragPainter gives it its bounds.
                        dragPainter = new JComponent() {
                            public void paint(java.awt.Graphics g) {
                                g.setColor(new Color(80, 130, 130, 155));
                                g.fillRect(0, 0, getWidth(), getHeight());
                            }
                        };

                        layeredPane = (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, target.getComponent());
                        layeredPane.add(dragPainter, JLayeredPane.DRAG_LAYER);
                        if (updateDragPainter(dataItemCategory.getCategory(), location) >= 0) {
                            return true;
                        }
                        return false;

                    } else {
                        return false;
                    }
                }
                return false;

            } else {
                // Axis mode; this local target hides the inherited target field within this block.
                AbstractCategoryTileContainer<?> target = calculateCategoryDrop(getLocalPoint(component, location));
                // On a change of container, the old container is exited and body mode is left
                // through dragExit. The new container gets dragEnter here only for non-DragEnter
                // events, because the DragEnter case below already calls it.
                if (currentDropTarget != target) {
                    if (currentDropTarget != null) {
                        currentDropTarget.dragExit(component);
                    }
                    if (entered) {
                        dragExit(dropContext);
                    }
                    currentDropTarget = target;
                    if (currentDropTarget != null && dropContext.getDragEvent() != XDropContext.DragEventType.DragEnter) {
                        currentDropTarget.dragEnter(dropContext.getTransferable(), component, location, dropContext.getDropAction());
                    }
                }
                // The action comes from the container; on DropActionChange the context's action is
                // used only if the container accepts the change.
                DropAction action = DropAction.None;
                if (currentDropTarget != null) {
                    switch (dropContext.getDragEvent()) {

                    case DragEnter:
                        action = currentDropTarget.dragEnter(dropContext.getTransferable(), component, location, dropContext.getDropAction());
                        break;

                    case DropActionChange:
                        if (currentDropTarget.dropActionChanged(dropContext.getTransferable(), component, location, dropContext.getDropAction())) {
                            action = dropContext.getDropAction();
                        }
                        break;

                    case DragOver:
                        action = currentDropTarget.dragOver(dropContext.getTransferable(), component, location, dropContext.getDropAction());
                        break;
                    }
                }
                if (action != DropAction.None) {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Returns true, meaning body mode, unless the point lies over a row or column axis container
     * grown on each side by 10 percent of the component's width and height. The page axis never
     * counts. For an 800 by 600 component, the axis bounds grow by 80 pixels left and right and 60
     * pixels above and below.
     */
    private boolean isOverSpreadsheet(Component component, Point location) {
        QCategoryAxisComponent<?> c = calculateCategoryDrop(getLocalPoint(component, location));

        // Within a margin around a row or column axis the drag belongs to the axis
        if (c != null && c.getAxis() != target.getProjection().getPageAxis()) {
            // Converted to the axis component's parent, whose coordinates its getBounds uses.
            Point loc = SwingUtilities.convertPoint(component, location, c.getComponent().getParent());
            int dx = (int) (component.getWidth() * .1);
            int dy = (int) (component.getHeight() * .1);
            Rectangle rect = c.getComponent().getBounds();
            rect.grow(dx, dy);
            return !rect.contains(loc);
        }
        return true;
    }

    /**
     * Returns the item index where new items go in itemCategory. When the category is on neither
     * the row nor the column axis, new items go after the last item. Otherwise the point is pinned
     * just past the header (y at column header height + 2 for columns, x at row header width + 2
     * for rows), so the hit cell lies in the first body row or column under the pointer. If the
     * cell's node stack holds an item of the category, the result is one past it: item index 2
     * gives 3. Without such an item, the result is 0 if the last node checked was on another axis
     * and the item count if not. With no cell, a point before the header gives 0 and any other
     * point gives the item count. The result stays -1 only when a cell is hit but yields no stack.
     */
    private int computeInsertionIndex(QCategory itemCategory, Point p) {
        int insertionIndex;

        Point point = SwingUtilities.convertPoint(target.getComponent(), p, target.getMatrixGrid().getComponent());

        QProjectionRowColumnAxis axis = target.getProjection().getRowColumnAxis(itemCategory);
        insertionIndex = -1;
        if (axis == null) {
            insertionIndex = itemCategory.getItemCount();
        } else {
            boolean insertBefore = false;
            if (axis == target.getProjection().getColumnAxis()) {
                point.y = target.getMatrixGrid().getColumnHeader().getHeight() + 2;
            } else {
                point.x = target.getMatrixGrid().getRowHeader().getWidth() + 2;
            }
            Object cell = target.getMatrixGrid().getCellAtLocation(point);
            if (cell != null) {
                QAxisNode<?> stack = null;
                if (cell instanceof RowColumn) {
                    RowColumn rc = (RowColumn) cell;
                    // A RowColumn cell gives its row on the row axis and its column otherwise, and
                    // the axis node at that offset holds the stack.
                    int index = axis == target.getProjection().getRowAxis() ? rc.row : rc.column;
                    stack = axis.getAxisNodeAtOffset(index);
                } else if (cell instanceof QAxisNode) {
                    stack = (QAxisNode<?>) cell;
                } else if (cell instanceof QItemDescriptor) {
                    stack = ((QItemDescriptor) cell).getAxisNode();
                }

                if (stack != null) {
                    for (QNode node : stack.getNodes(false)) {
                        if (node instanceof QItem && node.getCategory() == itemCategory) {
                            insertionIndex = ((QItem) node).getItemIndex();
                            break;
                        }
                        insertBefore = target.getProjection().getRowColumnAxis(node) != axis;
                    }
                    if (insertionIndex > -1) {
                        insertionIndex++;
                    } else if (insertBefore) {
                        insertionIndex = 0;
                    } else {
                        insertionIndex = itemCategory.getItemCount();
                    }
                }
            } else {
                if (axis == target.getProjection().getColumnAxis() && point.x < target.getMatrixGrid().getRowHeader().getWidth()) {
                    insertionIndex = 0;
                } else if (axis == target.getProjection().getRowAxis() && point.y < target.getMatrixGrid().getColumnHeader().getHeight()) {
                    insertionIndex = 0;
                } else {
                    insertionIndex = itemCategory.getItemCount();
                }
            }
        }
        return insertionIndex;
    }

    /**
     * Moves the insertion bar to the index from computeInsertionIndex and returns that index, or
     * the item count when the category is on neither axis, in which case the bar covers the whole
     * visible body. Otherwise the bar is 3 pixels thick at the far edge of cell index - 1 (clamped
     * to 0), moved back one cell size for index 0. For example, index 3 on the column axis uses
     * column 2 and x = bounds.x + bounds.width - 1, and index 0 uses column 0 shifted left by its
     * width. An index of -1 hides the bar with empty bounds.
     */
    private int updateDragPainter(QCategory itemCategory, Point point) {
        QProjectionRowColumnAxis axis = target.getProjection().getRowColumnAxis(itemCategory);
        JComponent body = target.getMatrixGrid().getBody().getComponent();

        int insertionIndex = computeInsertionIndex(itemCategory, point);
        // In ghost mode there is no bar, so only the index is needed.
        if (dragPainter == null) {
            return insertionIndex;
        }

        Rectangle bounds = new Rectangle();

        // Repainting before and after setBounds redraws both the old and the new area of the bar.
        dragPainter.repaint();
        boolean insertBefore = false;
        if (axis == null) {
            insertionIndex = itemCategory.getItemCount();
            Point location = new Point();
            location = SubxSwingUtilities.convertPoint(body, location, layeredPane);
            dragPainter.setBounds(location.x, location.y, body.getVisibleRect().width, body.getVisibleRect().height);
        } else if (insertionIndex > -1) {
            boolean onColumnAxis = axis == target.getProjection().getColumnAxis();
            int cellIndex = Math.max(0, insertionIndex - 1);
            Object cell = new RowColumn(onColumnAxis ? 0 : cellIndex, onColumnAxis ? cellIndex : 0);
            bounds = target.getCellBounds(cell);
            if (insertionIndex == 0) {
                insertBefore = true;
            }
            Point location = new Point(0, 0);
            int w = 3;
            int h = 3;
            if (onColumnAxis) {
                location.x = bounds.x + bounds.width - 1;
                if (insertBefore) {
                    location.x -= bounds.width;
                }
                // The column bar starts below the filter axis and spans the column header plus the
                // visible body height.
                location.y = target.getMatrixGrid().getColumnHeader().getY() + target.getFilterAxis().getComponent().getHeight();
                h = target.getMatrixGrid().getColumnHeader().getHeight() + body.getVisibleRect().height;
                location = SubxSwingUtilities.convertPoint(target.getComponent(), location, layeredPane);
            } else {
                location.y = bounds.y + bounds.height - 1;
                if (insertBefore) {
                    location.y -= bounds.height;
                }
                // The row bar starts at the row header and spans its width plus the visible body
                // width.
                location.x = target.getMatrixGrid().getRowHeader().getX();
                w = target.getMatrixGrid().getRowHeader().getWidth() + body.getVisibleRect().width;
                location = SubxSwingUtilities.convertPoint(target.getComponent(), location, layeredPane);
            }
            dragPainter.setBounds(location.x, location.y, w, h);
        } else {
            dragPainter.setBounds(0, 0, 0, 0);
        }
        dragPainter.repaint();
        return insertionIndex;
    }

    /**
     * Splits the spreadsheet along the diagonal from its top-left to its bottom-right corner:
     * points above it (y < x * h / w) go to the column axis, the others to the row axis. On an 800
     * by 400 component, (400, 100) gives 100 < 200, the column axis, and (100, 300) gives 300 < 50
     * false, the row axis.
     */
    protected QCategoryAxisComponent<?> calculateNearestAxis(Point tileOrigin) {
        int w = target.getComponent().getWidth();
        int h = target.getComponent().getHeight();
        if (tileOrigin.y < tileOrigin.x * ((double) h / w)) {
            return target.getColumnAxis();
        }
        return target.getRowAxis();
    }

    /**
     * Leaves any axis container, resets entered so the next body event builds its feedback again,
     * and removes the ghost and insertion bar.
     */
    public void dragExit(XDropContext dropContext) {
        if (currentDropTarget != null) {
            currentDropTarget.dragExit(dropContext.getComponent());
            currentDropTarget = null;
        }
        entered = false;
        cleanup();
    }

    /**
     * Removes the ghost from its parent and the bar from the layered pane, repainting each area
     * before removal. Each part is skipped when already null, so both acceptDrop and dragExit can
     * call this.
     */
    private void cleanup() {
        if (ghost != null) {
            ghost.getComponent().getParent().repaint();
            ghost.getComponent().getParent().remove(ghost.getComponent());
            ghost = null;
        }
        if (dragPainter != null) {
            layeredPane.repaint();
            layeredPane.remove(dragPainter);
            dragPainter = null;
        }
    }

    public DataFlavor getPreferredDataFlavor() {
        return DataSourcePane.cAggregationFieldFlavor;
    }

    /**
     * Accepts any flavor that matches the aggregation field flavor, the same one returned as
     * preferred.
     */
    public boolean supportsFlavor(DataFlavor flavor) {
        return DataSourcePane.cAggregationFieldFlavor.match(flavor);
    }

    /**
     * The axis chosen while dragging in body mode, used by drop to place a new data-item category.
     */
    private QCategoryAxisComponent<?> targetAxis;
    /**
     * Placeholder tile shown while no data-item category exists; null in insertion-bar mode and
     * after cleanup.
     */
    private QCategoryTile ghost;
    /**
     * Set each time body mode is entered and consulted by the following DragOver and
     * DropActionChange events.
     */
    private boolean canAdd = true;
    /**
     * The insertion bar, kept with the layered pane it was added to so cleanup can remove it from
     * that pane.
     */
    private JComponent dragPainter;
    private JLayeredPane layeredPane;
    /**
     * True once body mode has read the fields and built its feedback; reset by dragExit.
     */
    private transient boolean entered;

}
