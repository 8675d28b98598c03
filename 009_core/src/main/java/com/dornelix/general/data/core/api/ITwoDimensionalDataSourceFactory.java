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

	/**
	 * Returns true if the configuration key takes part in telling two configurations of this
	 * factory's sources apart (equals and hashCode); by default every key does.
	 *
	 * @param key configuration key
	 * @return true if the key counts for equivalence
	 */
	public default boolean isEquivalenceKey(String key) {
		return true;
	}

}
