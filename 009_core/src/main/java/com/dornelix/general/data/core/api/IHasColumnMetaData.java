package com.dornelix.general.data.core.api;

import java.util.List;

/**
 * Describes the columns resulting from the data source.
 */
public interface IHasColumnMetaData {

	/**
	 * Gets the meta data for the source. If the source has meta data, the meta data
	 * will describe the data in the same order as the data columns in the source.
	 *
	 * @return Column meta data for the source
	 */
	public List<? extends XColumnData> getMetaData();
}
