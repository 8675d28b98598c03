/*
 * Extends the public page axis with internal access to its category slicer, the item chosen for a
 * category, the items of a category that are not collapsed, and the first axis node for an engine
 * node.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.api.grid.QProjectionPageAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;

import java.util.List;

public interface QInternalProjectionPageAxis extends QProjectionPageAxis
{

	public QInternalCategorySlicer getCategorySlicer();

	public QItem getSelectedItem(QCategory category);

	public void setSelectedItem(QItem contextItem);

	public List<QItem> getNonCollapsedItems(QCategory category);

	public void setCategorySlicer(QCategorySlicer punt);

	public QAxisNode<? extends QNode> getFirstAxisNode(QNode node);
}
