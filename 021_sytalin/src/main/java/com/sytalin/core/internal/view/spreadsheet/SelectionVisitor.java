/*
 * Base callback set for walking a selection: every visit method does nothing, and visitCells and
 * visitDirectChildren return true, so a subclass overrides only the callbacks it needs.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.region.XCoordinate;

public class SelectionVisitor
{
	public boolean visitCells() { return true; }
	public void visitCell(XCoordinate rowColumn, QInternalCell cell) { }
	
	public void firstVisitNode(QNode node) { }
	public void visitNode(QNode node, NodeContext key) { }
	public void visitCategory(QCategory category) { }
	public void visitItemDescriptor(QItemDescriptor descriptor) { }
	
	public boolean visitDirectChildren() { return true; }
	public void beginVisiting() { }
	public void endVisiting() { }
}
