package com.dornelix.general.core.iapi.collection;

import java.util.Map;

/**
 * A map that copies itself: clone copies the map, deepClone also clones its cloneable values
 * (keys are shared).
 */
public interface SubxMap<K, V> extends Map<K, V>, Cloneable
{
	public SubxMap<K, V> clone();

	public SubxMap<K, V> deepClone();
}
