package com.sytalin.scripting.core.sapi;

import com.sytalin.core.iapi.view.IHasProjection;
import com.dornelix.scripting.core.api.ScriptVisible;

/**
 * Represents a view into a matrix.
 */
public interface ProjectedView extends FilteredView, HasValues, IHasProjection {
    /**
     * All categories of the referenced matrix, whether or not they are placed in a tray. The row
     * and column tray lists below hold only the categories placed in each tray.
     */
    @ScriptVisible (doc = "The list of all categories in the matrix referenced by this view.")
    public SNamedAddList <Category> getCategories();
    
    /**
     * Returns the list of categories in the row tray.
     * @return the list of categories in the row tray.
     */
    @ScriptVisible (doc = "The list of categories in the row tray.")
    public SNamedAddList <Category> getRowTrayCategories();
    
    /**
     * Returns the list of categories in the column tray.
     * @return the list of categories in the column tray.
     */
    @ScriptVisible (doc = "The list of categories in the column tray.")
    public SNamedAddList <Category> getColumnTrayCategories();
    
    /**
     * Creates a new matrix view based on this view.
     * @return the new matrix view.
     */
    @ScriptVisible (doc = "Creates a new matrix view based on this view.")
    public MatrixView createMatrixView();
    
    /**
     * Creates a new chart based on this view.
     * @return the new chart.
     */
    @ScriptVisible (doc = "Creates a new chart based on this view.")
    public Chart createChart ();
    
    /**
     * Returns the matrix referenced by this view.
     * @return the matrix referenced by this view.
     */
    @ScriptVisible (doc = "The matrix on which this view is based.")
    public Matrix getMatrix ();
    
    /**
     * Expands all nodes in this view.
     */
    @ScriptVisible (doc = "Expands all nodes in this view.")
    public void expandAll();

    /**
     * Returns true if this view is currently set to show input cells.
     * @return true if this view is currently set to show input cells.
     */
    @ScriptVisible (doc = "True if input cells are currently shown for this view.")
    public boolean isShowInputCells ();

    /**
     * Sets the show-input-cells state for this view.
     * @param showInputCells the new show-input-cells state for this view.
     */
    public void setShowInputCells (boolean showInputCells);

    /**
     * Returns true if this view is currently set to hide category tiles.
     * @return true if this view is currently set to hide category tiles.
     */
    @ScriptVisible (doc = "True if category tiles are currently hidden for this view.")
    public boolean isHideCategoryTiles ();

    /**
     * Sets the hide-category-tiles state for this view.
     * @param hideCategoryTiles the new hide-category-tiles state for this view.
     */
    public void setHideCategoryTiles (boolean hideCategoryTiles);

    /**
     * Returns true if this view is currently set to hide collapsed items.
     * @return true if this view is currently set to hide collapsed items.
     */
    @ScriptVisible (doc = "True if this view is currently set to hide collapsed items.")
    public boolean isHideCollapsedItems ();

    /**
     * Sets the hide-collapsed-items state for this view.
     * @param hideCollapsedItems the new hide-collapsed-items state for this view.
     */
    public void setHideCollapsedItems (boolean hideCollapsedItems);

    /**
     * Returns true if this view is currently set to hide empty rows.
     * @return true if this view is currently set to hide empty rows.
     */
    @ScriptVisible (doc = "True if this view is currently set to hide empty rows.")
    public boolean isHideEmptyRows ();

    /**
     * Sets the hide-empty-rows state for this view.
     * @param hideEmptyRows the new hide-empty-rows state for this view.
     */
    public void setHideEmptyRows (boolean hideEmptyRows);

    /**
     * Returns true if this view is currently set to hide empty columns.
     * @return true if this view is currently set to hide empty columns.
     */
    @ScriptVisible (doc = "True if this view is currently set to hide empty columns.")
    public boolean isHideEmptyColumns ();

    /**
     * Sets the hide-empty-columns state for this view.
     * @param hideEmptyColumns the new hide-empty-columns state for this view.
     */
    public void setHideEmptyColumns (boolean hideEmptyColumns);
    
    /**
     * Builds a selection between two endpoints. Per its doc string, 'from' and 'to' must be peers.
     * This interface does not say what happens when they are not, so callers should pass peers
     * rather than rely on any particular failure. This overload returns a typed
     * GroupOrItemSelection. The string-based getSelection on View returns a plain Object. The show
     * and hide setters above carry no ScriptVisible annotation; only their getters have doc
     * strings.
     */
    @ScriptVisible (args = "from to", doc = "Create a selection range.  'from' and 'to' must be peers.")
    public GroupOrItemSelection getSelection(GroupOrItem from, GroupOrItem to);
}
