package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

/**
 * Two-dimensional text data that can be cut into row ranges and reports a type for each column.
 */
public interface XText2DData extends ITwoDimensionalData {
	/**
	 * Get values from startRow to endRow (Excluding last).
	 */
	XText2DData getSubgrid(int start, int end);
	DataType getColumnType(int colID);
}
