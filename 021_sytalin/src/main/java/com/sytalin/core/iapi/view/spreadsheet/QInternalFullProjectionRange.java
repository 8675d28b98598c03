/*
 * Declares the range contract shared by full-projection ranges: the owning projection, cell
 * iteration, and pasting raw grid data.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.iapi.data.RawSpreadsheetData;

public interface QInternalFullProjectionRange extends QInternalProjectionRange, QFullProjectionRange
	{
	QInternalFullProjection getProjection();
    QInternalFullProjectionRange createCompleteRange();

    CellIterator getCellIterator();
    /**
     * Overload that names the iteration direction explicitly.
     */
    CellIterator getCellIterator(IterationDirection in_direction);
    
    /**
     * Returns a range after the raw data has been pasted into this selection.
     */
    QInternalFullProjectionRange pasteGridIntoSelection(RawSpreadsheetData in_data);
	}
