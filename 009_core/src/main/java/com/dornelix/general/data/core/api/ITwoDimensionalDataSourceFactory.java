package com.dornelix.general.data.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.IRegisteredExtensionObject;

/**
 * Factory for Data sources
 *
 * @param <T> type of data source created
 */
public interface ITwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource> extends
		IRegisteredExtensionObject, IFactory<T> {

	/**
	 * Returns true if the factory corresponds to an end-user selectable type.
	 * 
	 * @return true if selectable; otherwise false
	 */
	public boolean isSelectable();

}
