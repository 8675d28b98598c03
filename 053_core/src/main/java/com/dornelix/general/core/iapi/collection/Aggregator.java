package com.dornelix.general.core.iapi.collection;

/**
 * Names the group an object belongs to, for CollectionUtilities.aggregate.
 */
@FunctionalInterface
public interface Aggregator<T, G>
{
	public G getGroup( T object );
}
