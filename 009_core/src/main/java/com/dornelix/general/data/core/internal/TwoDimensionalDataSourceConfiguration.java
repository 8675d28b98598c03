/*
 * Stores a data source configuration as a string-keyed map, with the factory id kept under a fixed
 * key and resolved through the registry. Equality and hashing look only at keys that the resolved
 * factory marks as equivalence keys, so configurations that differ only in other keys compare
 * equal. clone deep-copies the map, while asMap returns a shallow copy.
 */
package com.dornelix.general.data.core.internal;

import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.ExceptionUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.dornelix.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * This is a general {@link XTwoDimensionalDataSourceConfiguration} for storing a Map
 * based configuration.
 */
public class TwoDimensionalDataSourceConfiguration implements XTwoDimensionalDataSourceConfiguration {
	private static final String sDataSourceNameKey = "DataSourceName";
	private Map<String,Object> store;
	
	public TwoDimensionalDataSourceConfiguration() {
		store = new HashMap<String,Object>();
	}
	/**
	 * Keeps the given map itself as the store, so later puts show up in the caller's map and
	 * changes the caller makes show up here.
	 */
	public TwoDimensionalDataSourceConfiguration(Map<String,Object> map) {
		store = map;
	}

	
	@Override
	public void put(String key, Object value) {
		store.put(key, value);
	}
	
	@Override
	public void copyInto(XTwoDimensionalDataSourceConfiguration other) {
		// Passes the same value objects to other.put; nothing is copied here.
		for (String key : store.keySet()) {
			other.put(key, store.get(key));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key) {
		return (T) ObjectUtilities.cast(store.get(key));
	}

	@Override
	public boolean containsKey(String key) {
		return store.containsKey(key);
	}

	
	@Override
	public void putDataSourceFactoryId(String factoryId) {
		put(sDataSourceNameKey,factoryId);
		
	}
	
	@Override
	public String getDataSourceFactoryId() {
		return get(sDataSourceNameKey);
	}
	
	@Override
	public ITwoDimensionalDataSourceFactory<?> getDataSourceFactory() {
		return TwoDimensionalDataSourceRegistry.instance().findFactory(getDataSourceFactoryId());
	}
	
	private Stream<String> getEquivalenceKeys(){
		ITwoDimensionalDataSourceFactory<?> factory = getDataSourceFactory();
		// A bound method reference on a null factory throws NullPointerException at once, so
		// equals and hashCode need the factory id to resolve to a factory.
		return store.keySet().stream().filter(factory::isEquivalenceKey);
	}
	
	@Override
	public TwoDimensionalDataSourceConfiguration clone() {
		try {
			TwoDimensionalDataSourceConfiguration clone = (TwoDimensionalDataSourceConfiguration)super.clone();
			clone.store = CollectionUtilities.deepClone(store);
			return clone;
		} catch (CloneNotSupportedException cnse) {
			throw ExceptionUtilities.asRuntime(cnse);
		}
	}
	
	@Override
	public int hashCode() {
		// Summing is order-independent, so the map's iteration order does not matter. Null values
		// add nothing, which matches equals, where a null value and an absent key compare the
		// same.
		return getEquivalenceKeys().map(this::get)
				.filter(Objects::nonNull)
				.mapToInt(Object::hashCode)
				.sum();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TwoDimensionalDataSourceConfiguration other = (TwoDimensionalDataSourceConfiguration) obj;
		if (store == null) {
			return other.store==null;
		}
		if (other.store == null) {
			return false;
		}
		// Checks the union of both sides' equivalence keys, so a key that appears on only one side
		// makes the configurations unequal unless its value there is null.
		return Stream.concat(getEquivalenceKeys(),other.getEquivalenceKeys()).distinct()
				.allMatch(key->Objects.equals(get(key), other.get(key)));
	}
	
	@Override
	public HashMap<String, Object> asMap() {
		return new HashMap<String, Object>(store);
	}
}
