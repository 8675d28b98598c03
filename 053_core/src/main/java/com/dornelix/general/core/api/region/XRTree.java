package com.dornelix.general.core.api.region;

import java.util.Collection;
import java.util.List;

/**
 * Ranges, each with a payload, that can be looked up by the cells they hold.
 */
public interface XRTree<T>
{
	/**
	 * @return The ranges, in the order they were added
	 */
	Collection<XRange> getRegions();

	/**
	 * @return The ranges that share cells with the range
	 */
	List<XRange> getRegionsOverlapping( XRange inRange );

	/**
	 * @return The payloads of the ranges that share cells with the range, each once
	 */
	List<T> getPayloadsOverlapping( XRange inRange );

	/**
	 * @return The payload of the first range holding the cell, or null
	 */
	T firstPayloadAt( XCoordinate inLocation );

	/**
	 * @return The smallest range holding all the ranges, or null when there are none
	 */
	XRange getTotalBounds();

	/**
	 * @return Whether the ranges fill their total bounds
	 */
	boolean isFull();

	/**
	 * A tree that ranges can be added to.
	 */
	interface Mutable<T> extends XRTree<T>
	{
		void add( XRange inRange, T inPayload );

		/**
		 * @return A tree that keeps the ranges as they are now
		 */
		XRTree<T> immutablize();
	}

	/**
	 * Makes trees.
	 */
	class Factory
	{
		public <T> XRTree.Mutable<T> create()
		{
			return new RTree<T>();
		}
	}

	Factory cFactory = new Factory();
}
