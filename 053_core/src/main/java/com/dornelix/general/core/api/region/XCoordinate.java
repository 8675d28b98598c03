package com.dornelix.general.core.api.region;

/**
 * A cell's position in an n-dimensional table: one integer for each dimension (axis). A dimension
 * holding Integer.MIN_VALUE is left open (unspecified). Linear offsets are laid out with the first
 * dimension most significant: one step along an axis moves {@link #productBelow} cells of a size.
 */
public interface XCoordinate
{
	int getArity();

	int getDimensionValue( int inAxis );

	/**
	 * @return Whether every dimension holds the value
	 */
	boolean areAllDimensions( int inValue );

	boolean isNonNegative();

	boolean isUnspecifiedAlongADimension();

	/**
	 * @return Whether each dimension is at least that of the other
	 */
	boolean greaterThanOrEqualTo( XCoordinate inOther );

	/**
	 * @return Whether each dimension is at most that of the other
	 */
	boolean lessThanOrEqualTo( XCoordinate inOther );

	/**
	 * @return Whether the other equals this on every dimension this specifies
	 */
	boolean isEqualWhereSpecified( XCoordinate inOther );

	/**
	 * @return Whether the other equals this on every axis where inAxes is not 0
	 */
	boolean isEqualOnAxes( XCoordinate inOther, XCoordinate inAxes );

	/**
	 * @return The product of all dimensions: the cell count, for a size
	 */
	long product();

	/**
	 * @return The product of the dimensions before the axis
	 */
	int productAbove( int inAxis );

	/**
	 * @return The product of the dimensions after the axis: the stride of the axis, for a size
	 */
	int productBelow( int inAxis );

	/**
	 * @return The linear offset of this position in a table of the size
	 */
	int linearizedIndexIn( XCoordinate inSize );

	/**
	 * @return A copy with the amount added to each dimension
	 */
	XCoordinate createWithOffset( int inOffset );

	XCoordinate createByRemovingDimension( int inAxis );

	/**
	 * @return A copy with a dimension of the value inserted before the axis
	 */
	XCoordinate createByAddingDimension( int inAxis, int inValue );

	XCoordinate createBySettingDimension( int inAxis, int inValue );

	XCoordinate.Immutable immutableCopy();

	XCoordinate.Mutable mutableCopy();

	/**
	 * A coordinate that can be changed.
	 */
	interface Mutable extends XCoordinate
	{
		void setDimensionValue( int inAxis, int inValue );

		void setAllDimensions( int inValue );

		/**
		 * Changes the dimension count, keeping the values of the dimensions kept and setting new
		 * ones to 0.
		 */
		void setArity( int inArity );

		/**
		 * Takes the other's arity and values.
		 */
		void copy( XCoordinate inOther );

		/**
		 * Adds the amount to every dimension.
		 */
		void offset( int inOffset );

		void offsetDimension( int inAxis, int inOffset );

		/**
		 * Becomes the position of the linear offset in a table of the size.
		 */
		void decodeFrom( int inOffset, XCoordinate inSize );

		void setValueWhereUnspecified( int inValue );

		/**
		 * Takes the other's values on the dimensions the other specifies.
		 */
		void setWhereSpecified( XCoordinate inOther );

		/**
		 * Takes the larger of the two values on each dimension.
		 */
		void takeGreaterDimensionValues( XCoordinate inOther );

		@Override
		XCoordinate.Mutable createWithOffset( int inOffset );

		@Override
		XCoordinate.Mutable createByRemovingDimension( int inAxis );

		@Override
		XCoordinate.Mutable createByAddingDimension( int inAxis, int inValue );

		@Override
		XCoordinate.Mutable createBySettingDimension( int inAxis, int inValue );
	}

	/**
	 * A coordinate that never changes.
	 */
	interface Immutable extends XCoordinate
	{
		@Override
		XCoordinate.Immutable createWithOffset( int inOffset );

		@Override
		XCoordinate.Immutable createByRemovingDimension( int inAxis );

		@Override
		XCoordinate.Immutable createByAddingDimension( int inAxis, int inValue );

		@Override
		XCoordinate.Immutable createBySettingDimension( int inAxis, int inValue );
	}

	/**
	 * Makes coordinates.
	 */
	class Factory
	{
		/**
		 * @return A coordinate of no dimensions
		 */
		public XCoordinate.Mutable createMutable()
		{
			return new Coordinate.MutableCoordinate( new int[0] );
		}

		/**
		 * @return A coordinate of the arity, every dimension 0
		 */
		public XCoordinate.Mutable createMutable( final int inArity )
		{
			return new Coordinate.MutableCoordinate( new int[inArity] );
		}

		public XCoordinate.Mutable createMutable( final XCoordinate inCopied )
		{
			return inCopied.mutableCopy();
		}

		public XCoordinate.Immutable createImmutable( final XCoordinate inCopied )
		{
			return inCopied.immutableCopy();
		}

		/**
		 * @return The position of the linear offset in a table of the size
		 */
		public XCoordinate.Immutable createImmutable( final int inOffset, final XCoordinate inSize )
		{
			return new Coordinate.ImmutableCoordinate( Coordinate.decode( inOffset, inSize ) );
		}

		public XCoordinate.Immutable createImmutableWithValues( final int[] inValues )
		{
			return new Coordinate.ImmutableCoordinate( inValues.clone() );
		}
	}

	Factory cFactory = new Factory();
}
