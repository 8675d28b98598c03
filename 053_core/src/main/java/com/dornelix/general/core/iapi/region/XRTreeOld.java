/*
 * Hands out region collections that are plain ArrayLists, so insert and add both append, items
 * keep the order they were put in and duplicates are allowed.
 */
package com.dornelix.general.core.iapi.region;

import com.dornelix.general.core.api.region.IBounded;

import java.util.ArrayList;

/**
 * Makes {@link IRegionCollection}s.
 */
public class XRTreeOld
{
	/**
	 * Makes region collections.
	 */
	public static class Factory
	{
		public <T extends IBounded> IRegionCollection<T> create()
		{
			return new Regions<T>();
		}
	}

	public static final Factory cFactory = new Factory();

	/**
	 * The region collection: a list.
	 */
	private static class Regions<T extends IBounded> extends ArrayList<T> implements IRegionCollection<T>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void insert( final T inItem )
		{
			add( inItem );
		}
	}
}
