/*
 * Names the factory type that produces XText2DDataSource instances and adds no members.
 */
package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

public interface XText2DDataSourceFactory extends ITwoDimensionalDataSourceFactory<XText2DDataSource> {

}
