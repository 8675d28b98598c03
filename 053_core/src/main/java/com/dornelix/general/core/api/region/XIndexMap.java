package com.dornelix.general.core.api.region;

import java.util.Comparator;

/**
 * Maps the slots 0 to size - 1 to axes (or other indexes). As an iteration order, slot 0 names
 * the axis that varies fastest. Slots not yet mapped hold Integer.MIN_VALUE.
 */
public interface XIndexMap extends Cloneable
{
	int getSize();

	/**
	 * @return What the slot maps to
	 */
	int mapTo( int inSlot );

	/**
	 * @return The slot that maps to the value, or Integer.MIN_VALUE when none does
	 */
	int mapFrom( int inValue );

	/**
	 * Maps the slot to the value.
	 */
	void mapIndex( int inSlot, int inValue );

	/**
	 * Adds the amount to what the slot maps to.
	 */
	void offsetIndex( int inSlot, int inOffset );

	/**
	 * Maps each slot to itself.
	 */
	void setIdentity();

	/**
	 * Moves the slot of the value to slot 0, the slots before it moving up one.
	 */
	void moveDimensionValueDown( int inValue );

	/**
	 * Reorders the slots by the comparator, which is given slots (read them through
	 * {@link #mapTo}: the map stays as it was until the sort is done).
	 */
	void sort( Comparator<Integer> inComparator );

	XIndexMap clone();

	/**
	 * Makes index maps.
	 */
	class Factory
	{
		/**
		 * @return A map of the size with no slot mapped
		 */
		public XIndexMap create( final int inSize )
		{
			return new IndexMap( inSize );
		}
	}

	Factory cFactory = new Factory();
}
