package com.dornelix.general.core.api.collection;

/**
 * Decides which elements pass, for CollectionUtilities.filter and filteredList.
 */
@FunctionalInterface
public interface Filter<T>
{
	public boolean accept( T object );
}
