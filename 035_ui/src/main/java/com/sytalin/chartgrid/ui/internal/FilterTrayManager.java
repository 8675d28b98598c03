/*
 * Connects a chart grid's filter tray, a page axis, to the grid's projection and matrix. It
 * answers legality checks, performs copy, move, link, insert and remove of categories, and reports
 * and changes selection. wire sets the grid and unwire clears it, so every method that reads grid
 * needs a wired state. Each change runs through parent.perform under a localized label. Selection
 * reads go either to the parent's selection or to its matrix grid's spreadsheet selection.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.ui.iapi.axis.IFilterTrayManager;
import com.sytalin.ui.iapi.axis.QCategoryAxisComponent;
import com.sytalin.ui.iapi.axis.QCategoryTile;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public class FilterTrayManager implements IFilterTrayManager<QProjectionPageAxis>
{
	ChartGridComponent parent;
	QInternalChartGrid grid;

	Map<QInternalCategory, QInternalItem> selectedItems = new WeakHashMap<QInternalCategory, QInternalItem>();

	public FilterTrayManager(ChartGridComponent parent)
	{
		this.parent = parent;
	}

	public void wire(QChartGrid grid)
	{
    	this.grid = (QInternalChartGrid)grid;
	}

	public void unwire()
	{
    	grid = null;
	}


	public boolean copyCategory(final QCategory category, final QCategoryAxisComponent<?> originalAxis, final int newIndex, final QFilterTrayComponent<QProjectionPageAxis> filterAxis)
	{
		// The clone is made before the operation runs, and that clone is what gets added to the
		// matrix and placed on the tray.
		final QCategory newCategory = category.clone();

		parent.perform(Messages.getString("FilterTrayManager_Copy"), new VoidOperation()
		{
			public void execute()
			{
				// The clone is added to the matrix first and then moved onto the filter axis at
				// newIndex. The method reports true whenever it is called.
				grid.getProjection().getMatrix().addCategory(newCategory);
				grid.getProjection().moveCategory(newCategory, filterAxis.getAxis(), newIndex);
			}
		});

		return true;
	}

	public boolean isLegalCopy(QCategory category, QFilterTrayComponent<QProjectionPageAxis> filterAxis)
	{
		// A copy is legal only for a category the matrix does not already hold and that the
		// projection accepts on this axis.
		if (grid.getProjection().canMoveCategory(category, filterAxis.getAxis()) && !grid.getProjection().getMatrix().getCategories().contains(category)) return true;
		return false;
	}


	public boolean isLegalMove(QCategoryTile.CategoryTransferable categoryTransfer, QFilterTrayComponent<QProjectionPageAxis> categorySlicerComponent)
	{
		// The nearest enclosing chart-grid component of the dragged tile must be this manager's
		// parent, so tiles from other chart grids are never moved here.
		Component c = SwingUtilities.getAncestorOfClass(ChartGridComponent.class, categoryTransfer.getOriginalTile().getComponent());
		if (c == parent && grid.getProjection().canMoveCategory(categoryTransfer.getCategory(), categorySlicerComponent.getAxis())) return true;
		return false;
	}

	public boolean canLink(QCategory transferCategory, QFilterTrayComponent<QProjectionPageAxis> categorySlicerComponent)
	{
		// Linking needs all three: the matrix can take the category, the projection can place it
		// on the axis, and the matrix does not already contain it.
		if (grid.getMatrix().canAddCategory(transferCategory) && grid.getProjection().canMoveCategory(transferCategory, categorySlicerComponent.getAxis()) && !grid.getMatrix().getCategories().contains(transferCategory)) return true;
		return false;
	}

	public boolean moveOrLinkCategory(final QCategory original, final QCategoryAxisComponent<?> originalAxis, final int newIndex, final QFilterTrayComponent<QProjectionPageAxis> filterAxis)
	{
		if (!canLink(original, filterAxis))
		{
			// A drop at the category's current index on this axis is a no-op and returns false.
			// For example, a category at index 2 dropped at 2 does nothing.
			if (filterAxis.getAxis().getCategories().indexOf(original) == newIndex) return false;
			parent.perform(Messages.getString("FilterTrayManager_Move"), new VoidOperation()
			{
				public void execute()
				{
					grid.getProjection().moveCategory(original, filterAxis.getAxis(), newIndex);
				}
			});
		}
		else
		{
			parent.perform(Messages.getString("FilterTrayManager_Link"), new VoidOperation()
			{
				public void execute()
				{
					// The link passes the original axis's format source to the new placement.
					grid.getProjection().linkCategory(original, filterAxis.getAxis(), newIndex, originalAxis.getFormatSource());
				}
			});
		}
		return true;
	}

	public boolean canInsertCategory()
	{
		return grid.getMatrix().canAddCategory();
	}

	public boolean canRemoveCategory(QCategory selectedCategory)
	{
		return grid.getMatrix().canRemoveCategory(selectedCategory);
	}

	public void removeCategory(final QCategory selectedCategory)
	{
		parent.perform(Messages.getString("FilterTrayManager_DeleteCategory"), new VoidOperation()
		{
			public void execute()
			{
				grid.getMatrix().removeCategory(selectedCategory);
			}
		});
	}

	public void insertCategory(final QCategory selectedCategory)
	{
		parent.perform(Messages.getString("FilterTrayManager_InsertCategory"), new VoidOperation()
		{
			public void execute()
			{
				// The new category is selected inside the same operation that creates it.
				QCategory category = grid.getProjection().createCategory((QInternalCategory)selectedCategory, false);
				selectCategory(category);
			}
		});
	}

	public List<QInternalMatrix> getTablesSlicedOn(QCategory category)
	{
		// Whatever category is given, the answer is always the grid's own matrix alone.
		return Collections.singletonList(grid.getMatrix());
	}

	public IActionContext getActionContext()
	{
		return parent;
	}

	public void clearSelection()
	{
		parent.setCurrentSelection(new ISelection.Empty(parent));
	}

	public QInternalCategory getSelectedCategory()
	{
		// A whole-category selection wins. Otherwise a node range's target category is used, and
		// with neither the result is null.
		QInternalProjectionCategory selection = parent.getSelection().getInterface(QInternalProjectionCategory.class);
		if (selection != null) return selection.getCategory();
		else
		{
			QInternalProjectionNodeRange range = parent.getSelection().getInterface(QInternalProjectionNodeRange.class);
			if (range != null) return range.getTargetCategory();
		}
		return null;
	}

	public boolean isConstrainingNode(QAxisNode<?> stack)
	{
		// Node checks use the matrix grid's spreadsheet selection, not the parent's selection used
		// for categories.
		QInternalProjectionNodeRange nr = parent.getMatrixGrid().getSpreadsheetSelection().getInterface(QInternalProjectionNodeRange.class);
		if (nr != null && nr.isConstrainingNode(stack)) return true;
		return false;
	}

	public boolean isSelectedCategory(QCategory category)
	{
		QInternalProjectionCategory selection = parent.getSelection().getInterface(QInternalProjectionCategory.class);
		if (selection != null)
		{
			// The comparison is by identity, so an equal but distinct category instance does not
			// count as selected.
			if (selection.getCategory() == category) return true;
			return false;
		}
		return false;
	}

	public boolean isSelectedNode(QAxisNode<? extends QNode> stack)
	{
		QInternalProjectionNodeRange nr = parent.getMatrixGrid().getSpreadsheetSelection().getInterface(QInternalProjectionNodeRange.class);
		if (nr != null && nr.isSelectedNode(stack)) return true;
		return false;
	}

	public void selectCategory(QCategory category)
	{
		parent.getMatrixGrid().selectCategory(category);
	}


	public void selectNode(QAxisNode<? extends QNode> axisNode, boolean add, boolean selected)
	{
		parent.getMatrixGrid().selectNode(axisNode, add, selected);
	}

}
