/*
 * Extends the axis contract with row-only data: sort contexts with a primary one, a mode setter
 * with optional view update, block depth, and a step to the next non-collapsed node.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.engine.iapi.QInternalNode;

import java.util.List;

public interface QInternalRowAxis extends QRowAxis, QInternalProjectionRowColumnAxis
{
	public SortContext getPrimarySortContext();

	public List<SortContext> getSortContexts();

	public void setMode(QRowAxis.Mode mode, boolean updateView);

	public int getBlockDepth();

	public QInternalAxisNode<? extends QInternalNode> findNextNonCollapsedOffset(int offsetAt, int direction);
}
