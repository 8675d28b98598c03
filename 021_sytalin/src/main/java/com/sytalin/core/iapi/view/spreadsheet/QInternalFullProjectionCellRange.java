/*
 * Declares the cell ranges of a full projection, joining the internal cell-range and full-range
 * contracts with background-image support. New ranges are derived through selection calls, and the
 * mutable cell format is reached by a type lookup.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.range.QFullProjectionCellRange;
import com.sytalin.core.internal.view.spreadsheet.CellProjectionCellSelection;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.property.IHasBackgroundImage;

public interface QInternalFullProjectionCellRange extends 
	QInternalProjectionCellRange, QInternalFullProjectionRange, QFullProjectionCellRange, 
    IHasBackgroundImage
	{
	/**
	 * The cell-format view of this range, as the format painter and copy formats take it.
	 */
	default QHasCellFormatProperties.Mutable getCellFormat()
	{
		// Fetches the format facet by type through getInterface rather than by casting this range.
		return getInterface(QHasCellFormatProperties.Mutable.class);
	}

	/**
	 * Aliases the CellProjectionCellSelection factory, so both names refer to the same instance.
	 */
	static IFactory<QInternalFullProjectionCellRange> cFactory =
	    CellProjectionCellSelection.cFactory;
    
	QInternalFullProjectionCellRange createViaSelection(
		int in_row, int in_column, boolean in_wrap);

	/**
	 * Like the three-argument form, with an extra flag named for allowing a hidden cell to be
	 * selected.
	 */
	QInternalFullProjectionCellRange createViaSelection(
        int in_row, int in_column, boolean in_wrap, boolean in_allowHiddenCell);
 
	QInternalFullProjectionCellRange createViaSelection(
        RowColumn in_rowColumn); 

	void setNumberFormat(INumberFormat in_format);
    
    QInternalFullProjectionCellRange getCollapseVisitingCellSelection();

	}
