package com.dornelix.general.data.core.api;

import com.dornelix.general.data.core.internal.TwoDimensionalDataSourceConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates configuration information for a 2D data source.  It is a generic
 * map interface.  It is used to configure the behavior of the 2D data source module.
 * 
 * To construct an instance, use <code>create</code> or <code>createFromMap</code>.
 * 
 ****************************************************************************/
public interface XTwoDimensionalDataSourceConfiguration extends Cloneable {
	
	/** create an empty configuration */
	public static XTwoDimensionalDataSourceConfiguration create() {
		// The concrete type is the internal TwoDimensionalDataSourceConfiguration. Callers get
		// instances through create and createFromMap rather than naming the internal class, which
		// keeps them off the internal package.
		return new TwoDimensionalDataSourceConfiguration();
	}
	
	/** create a configuration from a map, or null if the map is null */
	public static XTwoDimensionalDataSourceConfiguration createFromMap(final Map<String,Object> aMap) {
		// A null map gives null, not an empty configuration, so callers of createFromMap must
		// check the result. Use create() when an empty configuration is wanted.
		return aMap == null ? null : new TwoDimensionalDataSourceConfiguration(aMap);
	}
    
    /**
     * Put a value into the map.
     *
     * @param key Map key.
     * @param val Value.
     */
    public void put(String key, Object val);
    
    /**
     * Returns true if a key exists in the map.
     * 
     * @param key Map key.
     * @return True if a key exists in the map. False, otherwise.
     */
    public boolean containsKey(String key);
    
    /**
     * Get a value from the map.
     *
     * @param key Map key.
     * @return The value. null if the key doesn't exist.
     */
    public <T>T get(String key);
    
    /**
     * Add the factory id.
     * @param factoryId Factory id.
     */
    public void putDataSourceFactoryId(String factoryId);

    /**
     * Get the factory id.
     *
     * @return Factory identifier.
     */
    public String getDataSourceFactoryId();
    
    /**
     * Get the 2D data source factory for the configuration.
     * 
     * @return Data source factory or null if one cannot be created.
     */
    public ITwoDimensionalDataSourceFactory<?> getDataSourceFactory();
    
    /**
     * Assumes that this configuration is empty and loads in all values from provided config 
     */
    public void copyInto(XTwoDimensionalDataSourceConfiguration aConfig);
    
    /**
     * Make a complete copy of this object.
     *
     * @return A complete copy of this object.
     */
    public XTwoDimensionalDataSourceConfiguration clone();
    
    /** 
     * this method is meant to be useful so that the caller has hashMap
     * rather than object. There should be no unwrapping of TwoDimensionalDataSourceConfiguration
     * needed
     * 
     * @return either the original hashMap or a wrapper
     */
    public HashMap<String, Object> asMap();    
}
