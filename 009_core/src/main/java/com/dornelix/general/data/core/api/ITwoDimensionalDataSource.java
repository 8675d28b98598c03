package com.dornelix.general.data.core.api;

import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A data source that returns two dimensional data as columns and rows.
 *
 */
public interface ITwoDimensionalDataSource {
	
	/**
	 * A description of the data source as name-value fields.
	 *
	 * @return		Names followed by values of the fields
	 */
	public Field[] getDescription();

	/**
	 * Reports whether this object can get data.
	 *
	 * @return	true if the data can be retrieved; otherwise false
	 */
	public boolean canGetData();
	
	/**
	 * Retrieves data from the source.
	 *
	 * @return	the data from the source.
	 * @throws TwoDimensionalDataSourceException indicates that the operation couldn't be performed.
	 */
	public ITwoDimensionalData getData(IAuthInfoContext authInfo) throws TwoDimensionalDataSourceException;

	/**
	 * Shuts down the source.
	 */
	public void shutdown();
	
	/**
	 * Reads a configuration into the instance of the source from a java.util.Map.
	 *
	 * @param		configuration		Configuration to read
	 * @param		role				If the configuration was created for a particular role for the data source,
	 * 									this argument indicates what that is. Can be null.
	 */
	public void readConfiguration(Map<String, Object> configuration, Object role);
	
	/**
	 * Stores the current configuration of the source to a java.util.Map. 
	 *
	 * @param		configuration		Configuration to write to
	 * @param		role				If the configuration was created for a particular role for the data source,
	 * 									this argument indicates what that is. Can be null.
	 */
	public void storeConfiguration(Map<String, Object> configuration, Object role);

	/**
	 * Reads a configuration into the instance of the source; by default through
	 * {@link #readConfiguration(Map, Object)}.
	 *
	 * @param		configuration		Configuration to read
	 * @param		role				The role the configuration was created for, or null
	 */
	public default void readConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object role) {
		readConfiguration(configuration.asMap(), role);
	}

	/**
	 * Stores the current configuration of the source; by default through
	 * {@link #storeConfiguration(Map, Object)}.
	 *
	 * @param		configuration		Configuration to write to
	 * @param		role				The role the configuration was created for, or null
	 */
	public default void storeConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object role) {
		Map<String, Object> map = new HashMap<String, Object>();
		storeConfiguration(map, role);
		map.forEach(configuration::put);
	}
	
	/**
	 * Returns true if updating the source is supported.
	 *
	 * @return	true if the source is updatable; otherwise false
	 */
	public boolean isUpdatable();
	
	/**
	 * Returns true if the source may be canceled.
	 * 
	 * @return true if the source is cancelable
	 */
	public boolean isCancelable();
	
	/**
	 * Returns the factory for the data source.
	 */
	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory();
	
	/**
	 * Returns a preview of the data if this data source supports previews.
	 *
	 * @return	preview data
	 * @throws	IOException if the preview data cannot be opened
	 */
	public ITwoDimensionalData getPreviewData() throws IOException;	
	
	/**
	 * Returns true if this data source implements {@link #getPreviewData()} and false
	 * otherwise.
	 * 
	 * @return true or false
	 */
	public boolean hasPreviewData();	
}
