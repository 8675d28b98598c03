/*
 * Declares a spreadsheet selection built from axis nodes. It names a target node and its category,
 * reports which nodes, items and cells it covers, and yields ranges for selection, scope and mode
 * changes, item creation and group edits. Most members are abstract, and the default methods add
 * item hiding on top of them. Every hide or reset action goes through getItemFilterAxis. That
 * method needs a target category and a target whose axis is a QInternalCategoryAxis able to filter
 * that category, and each action's can-method checks the same axis first.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionNodeRange;
import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.iapi.SummaryType;
import com.dornelix.general.core.api.collection.Pair;

import java.util.Iterator;
import java.util.List;

public interface QInternalProjectionNodeRange extends QInternalProjectionRange, QCanCreateItems, QProjectionNodeRange,
		QHasSortableData
{
	public QInternalProjectionNodeRange createViaSelection(QAxisNode<? extends QNode> node, boolean constrain,
			boolean toggle);
	
	public QInternalProjectionNodeRange createViaSelection(QNode node, boolean constrain, boolean toggle);

	public QInternalProjectionNodeRange createViaSettingScope(QProjectionNodeRange.Scope scope);

	public void setTargetStack(QAxisNode<? extends QNode> node);

	public void constrainSelection(QNode category, QNode node, boolean toggleSelection);

	/**
	 * Constrains the selection to the nodes from first to last, notifying listeners.
	 */
	public default void constrainSelection(final QNode first, final QNode last)
	{
		// Delegates to the three-argument form with true for toggleSelection, passing first where
		// that form names the category and last where it names the node.
		constrainSelection(first, last, true);
	}

	public QNodeSelectionRange getRangeFor(QCategory category);

	/**
	 * The axis of the target when it may hide items of the target category, else null.
	 */
	private QInternalCategoryAxis getItemFilterAxis()
	{
		final QInternalCategory category = getTargetCategory();
		// The checks run in this order so getTarget().getAxis() is reached only with a non-null
		// target; a missing category, a missing target or an axis of another type all yield null,
		// which turns off every hide and reset action below.
		if (category == null || getTarget() == null || !(getTarget().getAxis() instanceof QInternalCategoryAxis))
		{
			return null;
		}
		final QInternalCategoryAxis axis = (QInternalCategoryAxis) getTarget().getAxis();
		// An axis that cannot filter this particular category also yields null.
		return axis.canFilterCategory(category) ? axis : null;
	}

	public default boolean canHideSelectedItems()
	{
		// True only when there is something to hide: a filtering axis plus at least one selected
		// item in the target category.
		return getItemFilterAxis() != null && !getItemsForCategory(getTargetCategory()).isEmpty();
	}

	/**
	 * Hides the selected items of the target category through the axis's category filter.
	 */
	public default void hideSelectedItems()
	{
		// Uses the axis without a null check, so it relies on the same state for which
		// canHideSelectedItems reports true.
		final QInternalCategoryAxis axis = getItemFilterAxis();
		for (final QItem item : getItemsForCategory(getTargetCategory()))
		{
			axis.filterOut(item);
		}
	}

	public default boolean canHideUnselectedItems()
	{
		// Compares counts: with 5 items in the category and 2 selected, 2 < 5 so there are
		// unselected items to hide; with all 5 selected the result is false.
		return getItemFilterAxis() != null
				&& getItemsForCategory(getTargetCategory()).size() < getTargetCategory().getItemCount();
	}

	/**
	 * Hides every item of the target category that is not selected.
	 */
	public default void hideUnselectedItems()
	{
		final QInternalCategoryAxis axis = getItemFilterAxis();
		final QInternalCategory category = getTargetCategory();
		final List<QItem> selected = getItemsForCategory(category);
		// Walks the category by index with the count cached in n; each item is looked up in the
		// selected list with contains, so the cost grows with items times selected items.
		for (int i = 0, n = category.getItemCount(); i < n; i++)
		{
			final QItem item = category.getItemAt(i);
			if (!selected.contains(item))
			{
				axis.filterOut(item);
			}
		}
	}

	public default boolean canResetItemFilter()
	{
		final QInternalCategoryAxis axis = getItemFilterAxis();
		// Reset is offered only when the filtering axis already holds a filter for the target
		// category.
		return axis != null && axis.hasFilter(getTargetCategory());
	}

	/**
	 * Shows again every item of the target category hidden by its category filter.
	 */
	public default void resetItemFilter()
	{
		// Calls the axis directly, so it depends on getItemFilterAxis being non-null, which
		// canResetItemFilter checks.
		getItemFilterAxis().clearCategoryFilter(getTargetCategory());
	}

	public void clearRangeFor(QCategory category);

	/**
	 * Item hiding works only when this node's axis is a QInternalCategoryAxis.
	 */
	public QInternalAxisNode<? extends QInternalNode> getTarget();

	/**
	 * A null category turns off item hiding through getItemFilterAxis.
	 */
	public QInternalCategory getTargetCategory();

	public boolean isTargetNode(QAxisNode<? extends QNode> node);

	public boolean isSingleAxisSelection();

	public boolean isSingleCategorySelection();

	public QNode getCategorySelectionStart(); // pre-condition is that
												// single-category is true

	public QNode getCategorySelectionEnd(); // pre-condition is that
											// single-category is true

	public boolean isSelectionDescendent(QAxisNode<? extends QNode> descendent);

	public boolean isSelectionAncestor(QAxisNode<? extends QNode> ancestor);

	public QInternalProjectionNodeRange createItems(Iterator<QValue> values);

	public boolean canInsertSummaryItem();

	public QItem insertSummaryItem(SummaryType type);

	public QInternalProjectionNodeRange createViaSettingNodesOnly();

	public QInternalProjectionNodeRange createViaSettingCellsOnly(boolean justCells);

	public QInternalProjectionNodeRange createViaSettingIncludesDescendants(boolean value);

	public QInternalProjectionNodeRange doInsertGroup();

	public QInternalProjectionNodeRange doRemoveGroup();

	public QHasOrderedItems.Orientation getOrientation();

	public boolean referencesCell(int col, int row);

	public boolean isRowAxisSelection();

	public boolean isColumnAxisSelection();

	public boolean isItemSelectedOrConstraining(QItem item);

	public boolean isSelectedNode(QAxisNode<? extends QNode> node);

	public boolean isConstrainingNode(QAxisNode<? extends QNode> axisNode);

	public boolean referencesNode(QAxisNode<? extends QNode> node);

	public boolean containsNode(QAxisNode<? extends QNode> node);

	/**
	 * The hide defaults treat its result as the selected items of the given category; an empty
	 * list makes canHideSelectedItems false.
	 */
	public List<QItem> getItemsForCategory(QCategory category);

	public boolean canCreateItem();

	public QInternalProjectionRange createItemBefore();

	public QInternalProjectionRange createItemAfter();

	public List<? extends QInternalItem> createItem(boolean above, int count);

	public List<? extends QItemContext> getNodeContextsFor(QNode node);

	public boolean canMoveDown();

	public boolean canMoveUp();

	public void doMoveDown();

	public void doMoveUp();

	public boolean canSortByName();

	public void doSortByName(boolean ascending);

	public boolean canInsertGroup();

	public boolean canRemoveGroup();

	public boolean canInsertItem();

	public List<? extends QInternalItem> insertItems(boolean before, int count);

	public boolean canSetColumnWidth();

	public boolean canSetRowHeight();

	public int getRowHeight();

	public int getColumnWidth();

	public void setColumnWidth(int newWidth);
	
	public void setRowHeight(int newHeight);

	public QInternalProjectionNodeRange clone();

	public boolean isNodesOnly();

	public QInternalProjectionNodeRange createCompleteRange();
	
	public List<Pair<RowColumn, RowColumn>> getContiguousRowColumnRanges();	
}
