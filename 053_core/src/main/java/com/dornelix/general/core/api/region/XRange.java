package com.dornelix.general.core.api.region;

import com.dornelix.general.core.api.collection.SubxIterator;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

/**
 * A box of cells in an n-dimensional table: a minimum and a maximum value (both included) on each
 * axis. A range whose minimum passes its maximum on some axis holds no cell and is not legal.
 */
public interface XRange extends Iterable<XCoordinate>, Cloneable
{
	int getArity();

	int getMin( int inAxis );

	int getMax( int inAxis );

	/**
	 * @return A new coordinate of the minimum
	 */
	XCoordinate.Mutable getMinCoordinate();

	/**
	 * @return A new coordinate of the maximum
	 */
	XCoordinate.Mutable getMaxCoordinate();

	/**
	 * @return The number of cells along the axis
	 */
	int getSize( int inAxis );

	/**
	 * @return The number of cells along each axis
	 */
	XCoordinate getSize();

	/**
	 * @return The number of cells
	 */
	long getVolume();

	boolean isLegal();

	boolean isLegal( int inAxis );

	/**
	 * @return Whether the range is one cell
	 */
	boolean isSingle();

	boolean contains( XCoordinate inCoordinate );

	/**
	 * @return Whether the value lies within the range on the axis
	 */
	boolean contains( int inValue, int inAxis );

	boolean contains( XRange inRange );

	/**
	 * @return Whether the coordinate lies in the range on each axis it specifies
	 */
	boolean containsWhereSpecified( XCoordinate inCoordinate );

	boolean overlaps( XRange inRange );

	/**
	 * @return Whether the two together make one box: equal on every axis but one, where they
	 *         touch or overlap
	 */
	boolean isContiguousWith( XRange inRange );

	/**
	 * @return The cells in both, or null when they share none
	 */
	XRange.Mutable intersectionRange( XRange inRange );

	/**
	 * @return The smallest range holding both
	 */
	XRange unionRange( XRange inRange );

	/**
	 * @return Same as {@link #unionRange}, of the kind of this range
	 */
	XRange createByAccomodating( XRange inRange );

	/**
	 * @return Disjoint ranges that together hold the cells of this range that are not in the other
	 */
	List<XRange> subtract( XRange inRange );

	/**
	 * @return Disjoint ranges that together hold the cells of this range that are in none of the
	 *         others
	 */
	List<XRange> subtract( Collection<? extends XRange> inRanges );

	/**
	 * @return The part of the range within [start, end] on each axis the start specifies
	 */
	XRange getSubRange( XCoordinate inStart, XCoordinate inEnd );

	/**
	 * Same as {@link #getSubRange(XCoordinate, XCoordinate)}, filling and returning inResult.
	 */
	XRange getSubRange( XCoordinate inStart, XCoordinate inEnd, XRange.Mutable inResult );

	/**
	 * @return The cell at the position relative to the range's minimum (an unspecified dimension
	 *         counts as 0), set into inScratch when it is given
	 */
	XCoordinate getLocation( XCoordinate inRelative, XCoordinate.Mutable inScratch );

	/**
	 * @return The linear offset of the minimum in a table of the size
	 */
	int linearizedFromIndexIn( XCoordinate inSize );

	/**
	 * @return The linear offset of the maximum in a table of the size
	 */
	int linearizedToIndexIn( XCoordinate inSize );

	/**
	 * @return The range as a number for a table of the size: the minimum's offset in the high 32
	 *         bits, the maximum's in the low ones
	 */
	long encode( XCoordinate inSize );

	/**
	 * @return The cells, the first axis varying fastest
	 */
	@Override
	SubxIterator<XCoordinate> iterator();

	SubxIterator<XCoordinate> iterator( boolean inBackwards );

	/**
	 * @param inOrder the iteration order: the axis of slot 0 varies fastest; null for axis order
	 */
	SubxIterator<XCoordinate> iterator( XIndexMap inOrder );

	SubxIterator<XCoordinate> iterator( XIndexMap inOrder, boolean inBackwards );

	Stream<XCoordinate> stream();

	XRange createByRemovingDimension( int inAxis );

	/**
	 * @return A copy with an axis from inMin to inMax inserted before the axis
	 */
	XRange createByAddingDimension( int inAxis, int inMin, int inMax );

	XRange.Immutable immutableCopy();

	XRange.Mutable mutableCopy();

	XRange clone();

	/**
	 * A range that can be changed.
	 */
	interface Mutable extends XRange
	{
		void setMin( int inAxis, int inValue );

		void setMax( int inAxis, int inValue );

		void setMin( XCoordinate inMin );

		void setMax( XCoordinate inMax );

		void setRange( int inAxis, int inMin, int inMax );

		/**
		 * Sets every axis to run from inMin to inMax.
		 */
		void setAllRanges( int inMin, int inMax );

		/**
		 * Takes the other's arity and bounds.
		 */
		void copy( XRange inOther );

		/**
		 * Moves the range along the axis.
		 */
		void offset( int inAxis, int inOffset );

		/**
		 * Narrows each axis the coordinate specifies to its value there.
		 */
		void setWhereSpecified( XCoordinate inCoordinate );

		/**
		 * Shrinks the range to its minimum cell.
		 */
		void makeSingleton();

		/**
		 * Raises each minimum by inBottom's value and lowers each maximum by inTop's.
		 */
		void shrink( XCoordinate inBottom, XCoordinate inTop );

		@Override
		XRange.Mutable createByRemovingDimension( int inAxis );

		@Override
		XRange.Mutable createByAddingDimension( int inAxis, int inMin, int inMax );
	}

	/**
	 * A range that never changes.
	 */
	interface Immutable extends XRange
	{
		@Override
		XRange.Immutable createByAccomodating( XRange inRange );

		@Override
		XRange.Immutable createByRemovingDimension( int inAxis );

		@Override
		XRange.Immutable createByAddingDimension( int inAxis, int inMin, int inMax );
	}

	/**
	 * Makes ranges.
	 */
	class Factory
	{
		public XRange.Immutable createImmutable( final XCoordinate inMin, final XCoordinate inMax )
		{
			return new Range.ImmutableRange( Coordinate.valuesOf( inMin ), Coordinate.valuesOf( inMax ) );
		}

		public XRange.Mutable createMutable( final XCoordinate inMin, final XCoordinate inMax )
		{
			return new Range.MutableRange( Coordinate.valuesOf( inMin ), Coordinate.valuesOf( inMax ) );
		}

		/**
		 * @return A range of the arity holding the cell at the origin
		 */
		public XRange.Mutable createMutableArity( final int inArity )
		{
			return new Range.MutableRange( new int[inArity], new int[inArity] );
		}

		/**
		 * @return The range {@link XRange#encode} gave the number for, in a table of the size
		 */
		public XRange.Immutable decodeImmutable( final long inEncoded, final XCoordinate inSize )
		{
			return new Range.ImmutableRange( Coordinate.decode( (int) ( inEncoded >>> 32 ), inSize ), Coordinate.decode( (int) inEncoded, inSize ) );
		}
	}

	Factory cFactory = new Factory();
}
