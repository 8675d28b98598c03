/*
 * Factory type for delimited text data sources; it only fixes the generic factory's type
 * parameter.
 */
package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

public interface XDelimitedText2DDataSourceFactory extends ITwoDimensionalDataSourceFactory<XDelimitedText2DDataSource> {

	
}
