/*
 * Declares the internal cell range of a projection, with three ways to derive a new range through
 * selection, each narrowed to this type.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;

public interface QInternalProjectionCellRange extends QInternalProjectionRange, QProjectionCellRange
	{
	QInternalProjectionCellRange createViaSelection(
		int in_row, int in_column, boolean in_wrap);

	/**
	 * Adds a flag named for allowing a hidden cell.
	 */
	QInternalProjectionCellRange createViaSelection(
        int in_row, int in_column, boolean in_wrap, boolean in_allowHiddenCell);
 
	QInternalProjectionCellRange createViaSelection(
        RowColumn in_rowColumn); 

	}
