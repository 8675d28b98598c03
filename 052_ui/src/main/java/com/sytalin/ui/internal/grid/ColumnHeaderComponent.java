/*
 * Chooses the icon and tooltip for a column header cell. It checks two things: whether the
 * projection's row axis is sorted on that header's item, and whether a filter is attached to the
 * header node. The four sort icons are loaded on first use and kept in static fields, so every
 * instance shares one copy. getSortIcon and getToolTipText run the same sort test. The sort
 * direction is read from the row axis as a whole, not from the node.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjection;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.ui.internal.general.Images;
import com.dornelix.general.core.iapi.Printf;

import javax.swing.Icon;

public class ColumnHeaderComponent extends MatrixGridHeaderComponent {
	protected static Icon sortAscendingIcon;
	protected static Icon sortDescendingIcon;
	protected static Icon filterSortAscendingIcon;
	protected static Icon filterSortDescendingIcon;
	
	public ColumnHeaderComponent(MatrixGridComponent<?> spreadsheet) {
		super(spreadsheet, true);
	}

    /**
     * The static field is filled on the first call; later calls, from any instance, return the
     * cached icon.
     */
    private Icon getSortAscendingIcon() {
		if (sortAscendingIcon == null) {
			sortAscendingIcon = Images.instance().getIcon("SortAscending.png");
		}
		return sortAscendingIcon;
	}

	private Icon getSortDescendingIcon() {
		if (sortDescendingIcon == null) {
			sortDescendingIcon = Images.instance().getIcon("SortDescending.png");
		}
		return sortDescendingIcon;
	}

	public Icon getFilterSortAscendingIcon() {
		if (filterSortAscendingIcon == null) {
			filterSortAscendingIcon = Images.instance().getIcon("FilteredSortAscending.png");
		}
		return filterSortAscendingIcon;
	}
	
	public Icon getFilterSortDescendingIcon() {
		if (filterSortDescendingIcon == null) {
			filterSortDescendingIcon = Images.instance().getIcon("FilteredSortDescending.png");
		}
		return filterSortDescendingIcon;
	}

	/**
	 * Outcomes: sorted and filtered gives the filtered-sort icon for the direction; sorted only
	 * gives the plain sort icon; filtered only gives the inherited filter icon; neither gives
	 * null, as does a null node.
	 */
	public Icon getSortIcon(QAxisNode<? extends QNode> axisNode) {
		if (axisNode == null){
			return null;
		}
		
		boolean sorted = false;
		
		// The context is copied so that setting the category item below does not change the node's
		// own context.
		QItemContext.Mutable context = axisNode.getItemContext().mutableCopy();
		
		// A node that is not a QItem is never counted as sorted, but it can still be counted as
		// filtered.
		if (axisNode.getNode() instanceof QItem){
			context.setItemForCategory((QItem)axisNode.getNode());
			sorted = ((QProjection)getSpreadsheet().getProjection()).
				getRowAxis().isSortedOnContext(context);	
		}
		
		boolean filtered = 
		    ((QInternalProjection)getSpreadsheet().getProjection()).getFilter(axisNode) != null;
		
		// check if there's a filter to determine which icon to return
		if (sorted && filtered){
			if (((QProjection)getSpreadsheet().getProjection()).getRowAxis().isSortAscending()){
				return getFilterSortAscendingIcon();
			}
			else {
				return getFilterSortDescendingIcon();
			}
		}
		if (sorted){
			if (((QProjection)getSpreadsheet().getProjection()).getRowAxis().isSortAscending()){
				return getSortAscendingIcon();
			}
			else{
				return getSortDescendingIcon();			
			}	
		}
		else if (filtered){
			return getFilterIcon();
		}
		
		return null;
	}
	
	/**
	 * Expects a non-null axisNode; unlike getSortIcon there is no null guard.
	 */
	protected String getToolTipText(QAxisNode<? extends QNode> axisNode) {
		// check if the row axis is sorted on this item
		QItemContext.Mutable context = axisNode.getItemContext().mutableCopy();
		boolean sorted = false;
		if (axisNode.getNode() instanceof QItem){
			context.setItemForCategory((QItem)axisNode.getNode());
			sorted = 
				((QProjection)getSpreadsheet().getProjection()).
				getRowAxis().isSortedOnContext(context);
		}
		
		ISpreadsheetFilter filter = 
			((QInternalProjection)getSpreadsheet().getProjection()).getFilter(axisNode);

		// check if there's a filter to determine the tooltip text
		if (sorted){
			boolean ascending = ((QProjection)getSpreadsheet().getProjection()).getRowAxis().isSortAscending();
			if (ascending){
				return filter != null ?
					Printf.format(Messages.getString("SheetColumnHeaderComponent2"), new Object [] { filter.getTooltipText() }) :
					Messages.getString("SheetColumnHeaderComponent0");
			}
			else{
				return filter != null ?
					Printf.format(Messages.getString("SheetColumnHeaderComponent3"), new Object [] { filter.getTooltipText() }) :
					Messages.getString("SheetColumnHeaderComponent1");

			}
		}
		return
			filter != null ?
				filter.getTooltipText() :
				null;
	}


}
