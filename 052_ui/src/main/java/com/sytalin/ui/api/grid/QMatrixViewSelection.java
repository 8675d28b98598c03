package com.sytalin.ui.api.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.ui.api.selection.ISelection;

import javax.swing.JComponent;

/**
 * The selection for a spreadsheet.
 */
public interface QMatrixViewSelection extends ISelection, ICanCopyPaste, ICanSelect
{
	/**
	 * Projection range covered by this selection. Filtering, row height, column width and value
	 * pasting come in can/do pairs, so check the can method before the action. A retained
	 * selection may stop being live, which getIsValid reports.
	 */
	QProjectionRange getSelectedProjectionRange();

	/**
	 * Type string that selects the context menu for this selection.
	 */
	String getContextMenuType();

	/**
	 * Get the component that owns this selection
	 */
	public JComponent getComponent();

	/**
	 * True if the grid supports getting some filter types from the selection.
	 */
	public boolean canFilter();

	/**
	 * Clear all filters in the grid.
	 */
	public void doClearFilters();

	/**
	 * True if clearing filters will have any effect.
	 */
	public boolean canClearFilters();

	/**
	 * True if the current lead selection is filtered
	 * 
	 * @return True if this lead selection has filters that can be restored. False otherwise (even if there is a
	 *         selection which has filters it is false in this case)
	 */
	public boolean canRestoreFilters();

	/**
	 * Restore the filters to the selection.
	 */
	public void doRestoreFilters();

	/**
	 * Returns whether the selection has a filter of the given class.
	 * 
	 * @param filterClass the filter class to look for
	 * @return true if such a filter is present
	 */
	public boolean hasFilter(Class<?> filterClass);

	/**
	 * Filter all regions in the selection
	 */
	public void doFilterAll();

	/**
	 * Return the view for this selection, assuming there is one
	 */
	public QProjection getView();

	/**
	 * True if this selection's data is still live.
	 */
	public boolean getIsValid();

	/**
	 * Return true if this selection represents selected rows.
	 */
	public boolean isRowAxisSelection();

	/**
	 * Return true if this selection represents selected columns.
	 */
	public boolean isColumnAxisSelection();

	/**
	 * Return true if the variable width of the selected columns can be set.
	 */
	boolean canSetColumnWidth();

	/**
	 * Return true if the height of the selected rows can be set.
	 */
	boolean canSetRowHeight();

	/**
	 * Modifies the width of columns in the selection.
	 */
	void doSetColumnWidth();

	/**
	 * Modifies the height of rows in the selection.
	 */
	void doSetRowHeight();
	/**
	 * @return whether or not value type pasting should be enabled (otherwise it is disabled)
	 */
	public boolean canPasteValues();
	/**
	 * Pastes values into the selection.
	 */
	public void pasteValues();
}
