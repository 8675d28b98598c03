/*
 * Tracks one cell of a matrix as a list of items, at most one per category, and turns them into a
 * cell through the matrix's axis positions. The listener-style callbacks invalidate it when its
 * matrix, a category it has an item in, or one of its items is about to be removed. Invalidation
 * is posted as a Change: it saves the matrix name and the rendered cell name, then drops the items
 * and the matrix, and undo restores both. Validity depends only on whether cellName is set, and
 * toString renders either the live items or the saved name.
 */
package com.sytalin.ui.internal.problems;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.change.Change;
import com.dornelix.general.core.api.change.StubChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A cell coordinate within a matrix that is invalidated, keeping only
 * its names, when its matrix or one of its items is removed.
 */
public class TransientNodeCoordinate
{
    /**
     * Removing the owning matrix invalidates this coordinate, whatever items it holds, when it
     * still has a matrix.
     */
    public void willRemoveFromModel(final QInternalMatrix owner, QInternalModel model)
    {
        // Needed because invalidate's redo calls matrix.getName(), which would throw if no matrix
        // were set.
        if (matrix != null)
        {
            invalidate();
        }
    }

    /**
     * Only a category this coordinate holds an item for triggers invalidation; the index argument
     * is not consulted.
     */
    public void categoryWillRemove(QMatrix matrix, QCategory axis, int index)
    {
        if (getItemForCategory(axis) != null)
        {
            invalidate();
        }
    }

    public void categoryDidRemove(QMatrix matrix, QCategory axis, int index)
    {

    }

    public void categoryWillAdd(QMatrix matrix, QCategory axis, int index)
    {
    }

    public void categoryDidAdd(QMatrix matrix, QCategory axis, int index)
    {
    }

    public void itemsWillRemove(QMatrix matrix, QCategory axis, int position, int length)
    {
        QInternalItem item = getItemForCategory(axis);
        if (item != null) {
            int itemIndex = item.getItemIndex();
            // The removed span is the half-open range [position, position + length); with position
            // 3 and length 2, items at 3 and 4 invalidate this coordinate but an item at 5 does
            // not.
            if (itemIndex >= position && itemIndex < position + length)
            {
                invalidate();
            }
        }
    }

    /**
     * Filled only by setItems, in the order categories are first seen.
     */
    private List<QInternalItem> items = CollectionUtilities.createArrayList();

    /**
     * Both names stay null while the coordinate is valid; invalidate fills them so the lost cell
     * can still be named after its items are gone.
     */
    private String matrixName;
    private String cellName;

    private QInternalMatrix matrix;

    /**
     * Construct a blank transient coordinate with no matrix.
     */
    public TransientNodeCoordinate()
    {
    }

    /**
     * Only the matrix assignment is posted as an undoable StubChange, so undo clears the matrix;
     * the items are set directly and are not undone.
     */
    public TransientNodeCoordinate(final QMatrix matrix, List<? extends QNode> itemCollection)
    {
        new StubChange()
        {
            @Override
            public void redo()
            {
                setMatrix((QInternalMatrix) matrix);
            }

            @Override
            public void undo()
            {
                setMatrix(null);
            }
        }.post();
        setItems(itemCollection);
    }

    public List<QInternalItem> getItems()
    {
        return Collections.unmodifiableList(items);
    }

    private void setMatrix(QInternalMatrix matrix)
    {
        this.matrix = matrix;
    }

    /**
     * Keeps the first item of the first non-null node in each category and skips nulls and
     * repeated categories; nodes [A1, null, A2, B1], with A1 and A2 in one category, give [A1's
     * item, B1's item].
     */
    private void setItems(List<? extends QNode> nodes)
    {
        items.clear();
        Set<QCategory> axes = CollectionUtilities.createHashSet();
        for (QNode node : nodes)
        {
            if (node != null && !axes.contains(node.getCategory()))
            {
                axes.add(node.getCategory());
                items.add(((QInternalNode) node).getFirstItem());
            }
        }
    }

    public boolean isValid()
    {
        if (cellName == null) return true;
        else return false;
    }

    /**
     * Returns null after invalidation, because the matrix is cleared then.
     */
    public QInternalCell getCell(QCell scratch)
    {
        if (matrix == null) return null;
        else return matrix.getCell(getCoordinate(null), (QInternalCell) scratch);
    }

    /**
     * The initializer copies the state when the Change is created, which is before redo runs, so
     * undo can restore it.
     */
    private void invalidate()
    {
        new Change()
        {
            final List<QInternalItem> oldItems;
            final QInternalMatrix oldMatrix;

            {
                // This copy is needed because redo empties the live list in place through
                // setItems.
                oldItems = new ArrayList<QInternalItem>(items);
                oldMatrix = matrix;
            }

            public void redo()
            {
                List<QInternalItem> empty = Collections.emptyList();
                matrixName = matrix.getName();
                // This must run before setItems empties the list, since toString(false) builds the
                // name from the items; cellName is still null here, so the live branch is taken.
                cellName = TransientNodeCoordinate.this.toString(false);
                setItems(empty);
                setMatrix(null);
            }

            public void undo()
            {
                setMatrix(oldMatrix);
                setItems(oldItems);
                cellName = null;
                matrixName = null;
            }
        }.post();
    }

    /**
     * Needs a matrix. Each item's index goes on the axis of its category, and a reused scratch is
     * zeroed first, so with arity 3 and items on axes 0 and 2 at indexes 4 and 7 the result is (4,
     * 0, 7).
     */
    public XCoordinate.Mutable getCoordinate(XCoordinate.Mutable scratch)
    {
        if (scratch == null)
        {
            scratch = XCoordinate.cFactory.createMutable(matrix.getArity());
        } else
        {
            scratch.setArity(matrix.getArity());
            scratch.setAllDimensions(0);
        }

        for (QInternalItem item : items)
        {
            scratch.setDimensionValue(matrix.getAxisOf(item.getCategory()), item.getItemIndex());
        }

        return scratch;
    }

    public QInternalItem getItemForCategory(QCategory category)
    {
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            QInternalItem item = (QInternalItem) iterator.next();
            // Categories are compared by identity, not equals.
            if (item.getCategory() == category) return item;
        }
        return null;
    }

    public String toString()
    {
        return toString(true);
    }

    /**
     * While valid, this gives the item minimal names joined by ":", preceded by the quoted matrix
     * name and "::" when requested and a matrix is set; otherwise it gives the saved cellName.
     */
    public String toString(boolean includeMatrixName)
    {
        StringBuffer buffer = new StringBuffer();
        if (includeMatrixName && matrix != null) {
            if (isValid())
            {
                buffer.append(matrix.getQuotedName());
            } else {
                buffer.append(NameQuoter.quotedName(matrixName));
            }
            buffer.append("::");
        }
        if (isValid()) {
            boolean first = true;
            for (QInternalItem item : items)
            {
                if (!first) buffer.append(":");
                buffer.append(item.getMinimalName(matrix, true));
                first = false;
            }
        } else {
            buffer.append(cellName);
        }
        return buffer.toString();
    }

    public QInternalMatrix getMatrix()
    {
        return matrix;
    }
}
