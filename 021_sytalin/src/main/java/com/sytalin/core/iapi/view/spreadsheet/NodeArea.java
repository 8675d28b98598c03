/*
 * Visitor that finds one node or item descriptor in a laid-out projection axis, either by point
 * hit or by matching a given axis node or descriptor. It records the match's bounds, its line
 * style and whether it lay in a collapsed range. The constructor picks the search key, and results
 * are read from the public fields after traversal. The first match sets doneVisiting, after which
 * every callback does nothing and shouldVisitChildren returns false.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.api.grid.format.QItemDescriptorFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.engine.api.QNode;

import java.awt.Point;

public class NodeArea extends ProjectionAxisVisitor {

	/**
	 * True by default, so nodes inside collapsed ranges can still be matched by visit.
	 */
	protected boolean includeCollapsed = true;
	protected Point point;
	
	public QNode node;
	public QItemDescriptor itemDescriptor;
	public boolean isCollapsed;
	public QAxisNode<? extends QNode> axisNode;
	public int x;
	public int y;
	public int w;
	public int h;
	public QSpreadsheetLineStyle lineStyle;
	// If collapsed, set
	public QAxisNode<? extends QNode> firstAxisNode;
	public QAxisNode<? extends QNode> lastAxisNode;
	
	protected boolean doneVisiting = false;

	public NodeArea(Point _point) {
		point = _point;
	}

	public NodeArea(QAxisNode<? extends QNode> _node) {
		axisNode = _node;
	}
	
	public NodeArea(QItemDescriptor _desc) {
		itemDescriptor = _desc;
	}
	
	public boolean shouldVisitChildren(QAxisNode<? extends QNode> axisNode, int x, int y) {
		if(doneVisiting)
			return false;
		return true;
	}

	public void visit(QAxisNode<? extends QNode> axisNode, boolean withinCollapsed, int x, int y, int w, int h,
			QNodeFormatMutable format, QSpreadsheetLineStyle lineStyle, QSpreadsheetLineStyle secondaryLineStyle,
			boolean lastVisibleChild) {
		// The hit test includes all four edges, so a point on a shared border matches whichever
		// item is visited first.
		if(!doneVisiting 
				&& (includeCollapsed || !withinCollapsed)
				&& (
						(point != null && x <= point.x && y <= point.y && x + w >= point.x && y + h >= point.y)
						|| (this.axisNode != null && this.axisNode.equals(axisNode))
				)
		) {
				doneVisiting = true;
				isCollapsed = false;
				// Only single-node fields are set here; firstAxisNode and lastAxisNode keep their
				// earlier values.
				node = axisNode.getNode();
				this.axisNode = axisNode;
				this.x = x;
				this.y = y;
				this.w = w;
				this.h = h;
				this.lineStyle = lineStyle;
		}
	}

	public void visitItemDescriptor(QItemDescriptor desc, boolean withinCollapsed, int x, int y, int w,
			int h, QItemDescriptorFormat format, QSpreadsheetLineStyle lineStyle,
			QSpreadsheetLineStyle secondaryLineStyle, int descriptorDepth) {
		// Descriptors are matched whether or not they are inside a collapsed range.
		if(!doneVisiting 
						&&
						(
							(point != null && x <= point.x && y <= point.y && x + w >= point.x && y + h >= point.y)
							||
							(itemDescriptor != null && itemDescriptor.equals(desc))
						)
						) {
				doneVisiting = true;
				isCollapsed = false;
				if(desc != null)
					itemDescriptor = desc;
				this.x = x;
				this.y = y;
				this.w = w;
				this.h = h;
				this.lineStyle = lineStyle;
		}
	}
	
	public void visitCollapsed(QAxisNode<? extends QNode> firstAxisNode, QAxisNode<? extends QNode> lastAxisNode,
			int x, int y, int w, int h, QSpreadsheetLineStyle lineStyle, int remainingSecondarySize,
			boolean lastVisibleChild) {
		// When searching for an axis node, every collapsed range that is visited is examined; when
		// searching by point, only a range containing the point is.
		if(!doneVisiting 
						&&
						(
							(point != null && x <= point.x && y <= point.y && x + w >= point.x && y + h >= point.y) 
							||
							(axisNode != null)
						)
			) {
			if(axisNode != null) {
				// Look for our node inside this collapsed set
				QAxisNode<? extends QNode> node = firstAxisNode;
				// Walks siblings from the first node and stops at the last node even when there is
				// no match, so lastAxisNode must be reachable from firstAxisNode through
				// getNextSibling.
				while(!node.equals(lastAxisNode) && !node.equals(axisNode)) {
					node = node.getNextSibling();
				}
				if(axisNode.equals(node)) {
					this.node = node.getNode();
					doneVisiting = true;
				}
			}
			else
				doneVisiting = true;
			
			if(doneVisiting) {
				isCollapsed = true;
				this.firstAxisNode = firstAxisNode;
				this.lastAxisNode = lastAxisNode;
				this.x = x;
				this.y = y;
				this.w = w;
				this.h = h;
				this.lineStyle = lineStyle;
			}
		}
	}


}
