/*
 * Factory type for clipboard text data sources; it adds nothing to the generic factory contract.
 */
package com.dornelix.general.data.core.iapi.text;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

public interface XClipboardText2DDataSourceFactory extends ITwoDimensionalDataSourceFactory<XClipboardText2DDataSource> {

}
