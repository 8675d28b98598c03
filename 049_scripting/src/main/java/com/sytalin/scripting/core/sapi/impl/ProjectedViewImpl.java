/*
 * Implements behavior shared by script views that are built on a projection. This covers tray
 * lists over the page, row and column axes; filter selection through the projection's slicer;
 * creating new matrix views and charts; parsing selection strings; and access to values and
 * display flags. Subclasses supply two projections: getProjection is used for axes, slicing,
 * selection and most hide flags, and getFullProjection for cloning, values, input cells and
 * expansion. Node selections are built by folding script arguments one at a time into a node
 * range. The hide-collapsed flag is kept on both projections at once.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.view.spreadsheet.QInternalCategorySlicer;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.core.iapi.view.spreadsheet.QNodeSelectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.scripting.core.sapi.Category;
import com.sytalin.scripting.core.sapi.CategoryOrGroupOrItem;
import com.sytalin.scripting.core.sapi.Chart;
import com.sytalin.scripting.core.sapi.GroupOrItem;
import com.sytalin.scripting.core.sapi.GroupOrItemSelection;
import com.sytalin.scripting.core.sapi.Item;
import com.sytalin.scripting.core.sapi.Matrix;
import com.sytalin.scripting.core.sapi.MatrixView;
import com.sytalin.scripting.core.sapi.ProjectedView;
import com.sytalin.scripting.core.sapi.SNamedAddList;

import java.util.List;

public abstract class ProjectedViewImpl extends FilteredViewImpl implements ProjectedView {

    /**
     * This is the projection that tray lists, filter items and selections act on; it is fetched
     * again on every use and not cached here.
     */
    public abstract QInternalProjection getProjection();
    /**
     * This is the companion projection used for values, input cells, expansion and cloning into a
     * new matrix view.
     */
    protected abstract QInternalFullProjection getFullProjection();

    public SNamedAddList<Category> getFilterTrayCategories() {
        return new ProjectionAxisList(getProjection().getPageAxis());
    }

    public Item getFilterItem(Category forCategory) {
        if (!(forCategory instanceof CategoryImpl)) {
            return null;
        }
        QItem selectedItem = ((QInternalCategorySlicer)getProjection().getCategorySlicer()).getSelectedItem(((CategoryImpl) forCategory).getWrapped());
        if (selectedItem != null) {
            // Unlike the presentation's filter item, the wrapped item here keeps this projection.
            return new ItemImpl(getProjection(), selectedItem);
        }
        return null;
    }

    public void setFilterItem(Item item) {
        if (!(item instanceof ItemImpl)) {
            return;
        }
        QItem qItem = ((ItemImpl) item).getInternalItem();
        ((QInternalCategorySlicer)getProjection().getCategorySlicer()).setSelectedItemForCategory(qItem.getCategory(), qItem);
    }

    public SNamedAddList<Category> getCategories() {
        return new AbstractSNamedAddList<Category>() {
            // The matrix is read once, when the list is created, so this list does not see a later
            // change of the projection's matrix.
            QMatrix matrix = getProjection().getMatrix();
            public Category get(int index) {
                return new CategoryImpl(getProjection(), (QCategory) matrix.getCategories().get(index));
            }

            public int size() {
                // The size is the matrix arity, and get indexes the matrix's category list, so
                // valid indexes run from zero to arity minus one.
                return matrix.getArity();
            }

            @Override public void addAt(int index, Category element) {
                // The element must be a CategoryImpl; its wrapped category is added to the matrix.
                matrix.addCategory(((CategoryImpl) element).getWrapped());
            }
        };
    }

    public SNamedAddList<Category> getRowTrayCategories() {
        return new ProjectionAxisList(getProjection().getRowAxis());
    }

    public SNamedAddList<Category> getColumnTrayCategories() {
        return new ProjectionAxisList(getProjection().getColumnAxis());
    }

    public MatrixView createMatrixView() {
        // The full projection is cloned, so the new matrix view is given a separate projection
        // object instead of this one.
        QMatrixView mv = QMatrixView.cFactory.create(getFullProjection().clone());
        // The new view is registered with the model document before it is wrapped, which makes it
        // one of the document's views.
        getView().getModelDocument().addDocumentView(mv);
        return new MatrixViewImpl(mv);
    }

    public Chart createChart() {
        // The chart is built from the matrix alone, not from this projection's layout.
        QChartGridView cgv = QChartGridView.cFactory.create(getProjection().getMatrix());
        getView().getModelDocument().addDocumentView(cgv);
        return new ChartImpl(cgv);
    }

    public Matrix getMatrix() {
        // This looks up the modeling view the document keeps for this matrix instead of creating a
        // new one.
        QModelingMatrixView mat = getView().getModelDocument().getModelingMatrixViewFor(getProjection().getMatrix());
        return new MatrixImpl(mat);
    }

    public GroupOrItemSelection getSelection(GroupOrItem from, GroupOrItem to) {
        // Both ends are resolved to engine nodes, and the projection builds the range between
        // them.
        return new GroupOrItemSelectionImpl(getProjection().createNodeRange(CategoryOrGroupOrItem.Utilities.getNode(from), CategoryOrGroupOrItem.Utilities.getNode(to)));
    }

    protected Object getSelection(QInternalProjection projection, String selectionString) throws InvalidSelectionException {
        // Surrounding whitespace is trimmed before parsing; a null string throws a
        // NullPointerException here, outside the try block.
        selectionString = selectionString.trim();
        try {
            // A range that is none of the four known types gives null.
            QInternalProjectionRange range = projection.getRange(selectionString);
            if (range instanceof QInternalProjectionCategory) {
                return new CategoryImpl(projection, ((QInternalProjectionCategory) range).getCategory());
            }
            if (range instanceof QInternalProjectionCellRange) {
                return new CellSelectionImpl(((QInternalProjectionCellRange) range));
            }
            if (range instanceof QItemDescriptorSelection) {
                return new ItemDescriptorSelectionImpl((QItemDescriptorSelection) range);
            }
            if (! (range instanceof QInternalProjectionNodeRange)) {
                return null;
            }
            QInternalProjectionNodeRange nodeRange = (QInternalProjectionNodeRange) range;
            // A node range over exactly one category, restricted neither to nodes only nor to
            // cells only, and whose anchor equals its end, is a single node, so that group or item
            // is returned directly. A range spanning two nodes, or ranges in two categories, gives
            // a selection instead.
            if (nodeRange.getCategoriesWithRanges().size() == 1 && !nodeRange.isNodesOnly() && !nodeRange.isCellsOnly()) {
                QNodeSelectionRange r = nodeRange.getRangeFor(nodeRange.getCategoriesWithRanges().iterator().next());
                if (r.anchor().equals(r.end())) {
                    return GroupOrItemUtil.wrap(projection, (QInternalNode) r.anchor());
                }
            }
            return new GroupOrItemSelectionImpl(nodeRange);

        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvalidSelectionException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new InvalidSelectionException(e.getMessage());
        }
    }

    /**
     * A node selection over the given groups or items, as MatrixChartOrTableView.getSelection(Object...) documents it.
     */
    public static GroupOrItemSelection getNodeSelection(QInternalProjection projection, Object[] objects) {
        // Starts from an empty range and folds in every element of objects.
        return selectNodes(projection.createNodeRange(), objects, 0);
    }

    /**
     * The given selection constrained further by the groups or items after it in objects.
     */
    public static GroupOrItemSelection modifiedSelection(QInternalProjection projection, GroupOrItemSelection selection, Object[] objects) {
        // objects[0] is skipped; the selection passed in must be a GroupOrItemSelectionImpl, or
        // the cast fails.
        return selectNodes(((GroupOrItemSelectionImpl) selection).getNodeRange(), objects, 1);
    }

    /**
     * Each node extends the range of its category; a node of a category whose range already spans
     * two nodes restarts it at the last one, so the range runs between the last two nodes given.
     */
    private static GroupOrItemSelection selectNodes(QInternalProjectionNodeRange range, Object[] objects, int from) {
        for (int i = from; i < objects.length; i++) {
            // A single argument that is not a group or item aborts the whole call, and nothing
            // folded so far is returned.
            if (!(objects[i] instanceof GroupOrItem)) {
                throw new InvalidSelectionException(Messages.getString("ProjectedViewImpl.InvalidArguments"));
            }
            QNode node = CategoryOrGroupOrItem.Utilities.getNode((GroupOrItem) objects[i]);
            QNodeSelectionRange r = range.getRangeFor(node.getCategory());
            // Anchor and end are compared by reference here, unlike the equals test in
            // getSelection. For example, nodes A, B and C of one category give A, then A to B,
            // then a restart at B, and finally B to C.
            if (r != null && r.anchor() != r.end()) {
                range = range.createViaSelection(r.end(), false, true);
            }
            // Each call's result is assigned back to range, so the next node builds on the updated
            // range.
            range = range.createViaSelection(node, true, true);
        }
        return new GroupOrItemSelectionImpl(range);
    }

    public List<Object> getValues() {
        // Values cover the full range of the full projection's matrix.
        return HasValuesImpl.getValues(getFullProjection(), getFullProjection().getMatrix().getFullRange());
    }
    public void setValues(Object values) {
        HasValuesImpl.setValues(getFullProjection(), getFullProjection().getMatrix().getFullRange(), values);
    }
    public Object getValue() {
        // The single value is the cell at the full range's minimum coordinate.
        return HasValuesImpl.getValue(getFullProjection(), getFullProjection().getMatrix().getFullRange().getMinCoordinate());
    }
    public void setValue(Object value) {
        HasValuesImpl.setValue(getFullProjection(), getFullProjection().getMatrix().getFullRange().getMinCoordinate(), value);
    }
    public void expandAll() {
        getFullProjection().expandAllNodes();
    }


    public boolean isShowInputCells() {
        return getFullProjection().isShowingInputCells();
    }

    public void setShowInputCells(boolean show) {
        getFullProjection().setShowingInputCells(show);
    }

    public boolean isHideCategoryTiles() {
        return getProjection().isHideCategoryTiles();
    }

    public void setHideCategoryTiles(boolean hide) {
        getProjection().setHideCategoryTiles(hide);
    }

    public boolean isHideCollapsedItems() {
        // Returns true only when both projections hide collapsed items; the setter below changes
        // both together.
        if (getProjection().isHideCollapsed() && getFullProjection().isHideCollapsed()) {
            return true;
        }
        return false;
    }

    public void setHideCollapsedItems(boolean hide) {
        getProjection().setHideCollapsed(hide);
        getFullProjection().setHideCollapsed(hide);
    }

    public boolean isHideEmptyRows() {
        // The hide-empty and category-tile flags are held only on the main projection, not on the
        // full one.
        return getProjection().isHideEmptyRows();
    }

    public void setHideEmptyRows(boolean hide) {
        getProjection().setHideEmptyRows(hide);
    }

    public boolean isHideEmptyColumns() {
        return getProjection().isHideEmptyColumns();
    }

    public void setHideEmptyColumns(boolean hide) {
        getProjection().setHideEmptyColumns(hide);
    }

}
