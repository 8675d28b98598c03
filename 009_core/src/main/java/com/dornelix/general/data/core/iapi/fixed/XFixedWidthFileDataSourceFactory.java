package com.dornelix.general.data.core.iapi.fixed;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

/**
 * The factory of fixed-width text file sources.
 */
public interface XFixedWidthFileDataSourceFactory extends ITwoDimensionalDataSourceFactory<XFixedWidthFileDataSource>
{
}
