package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.grid.RowColumn;

/**
 * A rectangular range of cells in a projection.
 */
public interface QProjectionCellRange extends QProjectionRange
{
	//provide more detailed getters
	RowColumn getUpperLeft();
	RowColumn getLowerRight();
	RowColumn getStartCell();
	RowColumn getEndCell();

	/**
	 * Row comes before column here and in createViaSelection below.
	 */
	boolean contains(int row, int col);
	
	QProjectionCellRange createViaSelection(int row, int col, boolean extendAnchorCell);
	
	boolean isSingleCell();
	boolean canSetCellProperties();
}
