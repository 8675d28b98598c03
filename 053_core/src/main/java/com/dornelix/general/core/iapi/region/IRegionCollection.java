package com.dornelix.general.core.iapi.region;

import com.dornelix.general.core.api.region.IBounded;

import java.util.Collection;

/**
 * Bounded items kept in the order they were put in.
 */
public interface IRegionCollection<T extends IBounded> extends Collection<T>
{
	/**
	 * Same as add: puts the item after those already held.
	 */
	void insert( T inItem );
}
