package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.ITwoDimensionalData;

/**
 * 
 * Additional methods for the TextFile2DData object.
 * 
 */
public interface XDelimitedText2DData extends ITwoDimensionalData {

	/**
	 * Return data starting at a given element based on the values of fRow and fCol.
	 * Returns null if this portion is outside the boundaries of the data.
	 */
	public XDelimitedText2DData getSubgrid(final int fRow, final int fCol);

	/**
	 * Returns the computed column type for a column based on calculations done on the data. Can
	 * be used when computing the data to ensure all the data has been read.
	 */
	public DataType getColumnType(final int col);
}
