package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.engine.api.QNode;

/**
 * Visits one item, accounting for collapsed items. Does not
 * visit the children of expanded items.
 */
public class ItemVisitor extends ProjectionAxisVisitor {

	protected QInternalProjectionRowColumnAxis axis;
	protected boolean doneVisiting = false;
	protected int currentOffset = 0;
	// Whether collapsed ranges are passed on to _visitCollapsed
	protected boolean includeCollapsed;
	
	public ItemVisitor(QInternalProjectionRowColumnAxis axis, boolean _includeCollapsed) {
		this.axis = axis;
		includeCollapsed = _includeCollapsed;
	}
	
	/**
	 * Returning false means after visiting the parents we visit the siblings, 
	 * meaning don't scan to the children.
	 * Returning true means after visiting the parents, go to the children.
	 */
	public boolean shouldVisitChildren(QAxisNode<? extends QNode> axisNode, int x, int y) {
		// Children are always descended into until doneVisiting is set. Only subclasses set it;
		// this class never does.
		boolean shouldVisit = false;
		if(!doneVisiting)
			shouldVisit = true;
		return shouldVisit;
	}

	public void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int xOrIndent,
			int y, int w, int h, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle,
			QSpreadsheetLineStyle secondaryLineStyle, boolean lastVisibleChild) {
		boolean checkInCollapsed = withinCollapsed;
		// Nodes inside collapsed ranges are skipped here. They add to currentOffset only through
		// visitCollapsed, and only when includeCollapsed is set.
		if(!doneVisiting && !checkInCollapsed) {
			// A node counts as a leaf only if it has no children and belongs to the axis's leaf
			// category.
			boolean isLeaf = 
				(!axisNode.getNode().hasChildren() && axis.leafCategory() == axisNode.getNode().getCategory());
			// If leaf, or outline mode
			if(isLeaf || axis.isOutlineMode()) {
				_visit(axisNode, withinCollapsed, xOrIndent, y, w, h,
						 isLeaf, format, lineStyle, lastVisibleChild);
				// currentOffset counts leaf positions only. Group rows visited in outline mode do
				// not advance it.
				if(isLeaf)
					currentOffset++;
			}
		}
	}

	protected void _visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int xOrIndent,
			int y, int w, int h, boolean isLeaf, QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle,
			boolean lastVisibleChild)
	{}
	
	public void visitCollapsed(QAxisNode<? extends QNode> firstAxisNode, QAxisNode<? extends QNode> lastAxisNode,
			int x, int y, int w, int h, QSpreadsheetLineStyle lineStyle, int remainingSecondarySize,
			boolean lastVisibleChild) {
		// Collapsed ranges are only visited when includeCollapsed is set
		if(!doneVisiting && includeCollapsed) {
			_visitCollapsed(firstAxisNode, lastAxisNode,
					x, y, w, h, lineStyle, remainingSecondarySize, lastVisibleChild);
			// Advances by the span of axis offsets in the range. For example, first offset 4 and
			// last offset 7 add 4.
			currentOffset += lastAxisNode.getLastAxisOffset() - firstAxisNode.getFirstAxisOffset() + 1;
		}
	}
	
	protected void _visitCollapsed(QAxisNode<? extends QNode> firstAxisNode, QAxisNode<? extends QNode> lastAxisNode,
			int x, int y, int w, int h, QSpreadsheetLineStyle lineStyle, int remainingSecondarySize,
			boolean lastVisibleChild)
	{
	}
	
}
