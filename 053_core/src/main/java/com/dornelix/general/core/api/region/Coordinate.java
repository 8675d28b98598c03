/*
 * Holds a position in an n-dimensional table as one int per dimension. The abstract base does all
 * reading, comparing, linearizing and copy-making. The two nested kinds differ only in what create
 * returns, so every derived coordinate keeps the kind of its source. Each create* method builds a
 * fresh array before handing it to create, so the receiver's values stay as they were; only the
 * mutable kind writes into values in place. decode and linearizedIndexIn are inverse row-major
 * mappings, and valuesOf is the common way to take another coordinate's values as a private array.
 */
package com.dornelix.general.core.api.region;

import java.util.Arrays;

/**
 * The coordinates behind {@link XCoordinate}: the values of the dimensions in an array.
 */
abstract class Coordinate implements XCoordinate
{
	/** The value of a dimension that is not specified */
	static final int cUnspecified = Integer.MIN_VALUE;

	/**
	 * The dimension values; the arity is the array length. The constructor stores the array as
	 * given, so every caller in this file passes a new or cloned array that nothing else holds.
	 */
	protected int[] values;

	Coordinate( final int[] inValues )
	{
		values = inValues;
	}

	/**
	 * @return The dimension values of the linear offset in a table of the size
	 */
	static int[] decode( int inOffset, final XCoordinate inSize )
	{
		// Peels off the last axis first, since it is the least significant: offset 5 in size [2,3]
		// gives 5 % 3 = 2 and 5 / 3 = 1 for axis 1, then 1 % 2 = 1 for axis 0, so [1,2].
		int[] ret = new int[inSize.getArity()];
		for( int i = ret.length - 1; i >= 0; i-- )
		{
			int s = inSize.getDimensionValue( i );
			// A zero-size dimension gets 0 and does not divide the offset, which avoids a division
			// by zero. An offset past the table's end loses its excess: 7 in [2,3] gives [0,1].
			ret[i] = s == 0 ? 0 : inOffset % s;
			inOffset = s == 0 ? inOffset : inOffset / s;
		}
		return ret;
	}

	static int[] valuesOf( final XCoordinate inCoordinate )
	{
		// The shortcut clones the other's array so the caller owns the result. Any other
		// implementation is read one axis at a time.
		if( inCoordinate instanceof Coordinate ) return ( (Coordinate) inCoordinate ).values.clone();
		int[] ret = new int[inCoordinate.getArity()];
		for( int i = 0; i < ret.length; i++ )
			ret[i] = inCoordinate.getDimensionValue( i );
		return ret;
	}

	/**
	 * @return A coordinate of the same kind as this one around the values
	 */
	protected abstract Coordinate create( int[] inValues );

	@Override
	public int getArity()
	{
		return values.length;
	}

	@Override
	public int getDimensionValue( final int inAxis )
	{
		return values[inAxis];
	}

	@Override
	public boolean areAllDimensions( final int inValue )
	{
		for( int v : values )
			if( v != inValue ) return false;
		return true;
	}

	@Override
	public boolean isNonNegative()
	{
		for( int v : values )
			if( v < 0 ) return false;
		return true;
	}

	@Override
	public boolean isUnspecifiedAlongADimension()
	{
		for( int v : values )
			if( v == cUnspecified ) return true;
		return false;
	}

	@Override
	public boolean greaterThanOrEqualTo( final XCoordinate inOther )
	{
		// Runs over this coordinate's arity and reads the same axes of the other, so the other
		// needs at least as many dimensions. The same holds for lessThanOrEqualTo.
		for( int i = 0; i < values.length; i++ )
			if( values[i] < inOther.getDimensionValue( i ) ) return false;
		return true;
	}

	@Override
	public boolean lessThanOrEqualTo( final XCoordinate inOther )
	{
		for( int i = 0; i < values.length; i++ )
			if( values[i] > inOther.getDimensionValue( i ) ) return false;
		return true;
	}

	@Override
	public boolean isEqualWhereSpecified( final XCoordinate inOther )
	{
		for( int i = 0; i < values.length; i++ )
			if( values[i] != cUnspecified && ( i >= inOther.getArity() || values[i] != inOther.getDimensionValue( i ) ) ) return false;
		return true;
	}

	@Override
	public boolean isEqualOnAxes( final XCoordinate inOther, final XCoordinate inAxes )
	{
		for( int i = 0; i < values.length; i++ )
			if( inAxes.getDimensionValue( i ) != 0 && values[i] != inOther.getDimensionValue( i ) ) return false;
		return true;
	}

	@Override
	public long product()
	{
		// Accumulates in a long so the cell count of a large size does not wrap. No dimensions
		// gives 1, and any zero dimension gives 0.
		long ret = 1;
		for( int v : values )
			ret *= v;
		return ret;
	}

	@Override
	public int productAbove( final int inAxis )
	{
		int ret = 1;
		// Unlike product these accumulate in an int: for size [2,3,4], productAbove(2) = 6 and
		// productBelow(0) = 12.
		for( int i = 0; i < inAxis; i++ )
			ret *= values[i];
		return ret;
	}

	@Override
	public int productBelow( final int inAxis )
	{
		int ret = 1;
		for( int i = inAxis + 1; i < values.length; i++ )
			ret *= values[i];
		return ret;
	}

	@Override
	public int linearizedIndexIn( final XCoordinate inSize )
	{
		int ret = 0;
		for( int i = 0; i < values.length; i++ )
			ret = ret * inSize.getDimensionValue( i ) + values[i];
		return ret;
	}

	@Override
	public Coordinate createWithOffset( final int inOffset )
	{
		int[] v = values.clone();
		for( int i = 0; i < v.length; i++ )
			v[i] += inOffset;
		return create( v );
	}

	@Override
	public Coordinate createByRemovingDimension( final int inAxis )
	{
		int[] v = new int[values.length - 1];
		System.arraycopy( values, 0, v, 0, inAxis );
		// Shifts the values after the removed axis down by one: removing axis 1 from [a,b,c] gives
		// [a,c].
		System.arraycopy( values, inAxis + 1, v, inAxis, v.length - inAxis );
		return create( v );
	}

	@Override
	public Coordinate createByAddingDimension( final int inAxis, final int inValue )
	{
		int[] v = new int[values.length + 1];
		System.arraycopy( values, 0, v, 0, inAxis );
		v[inAxis] = inValue;
		// The new value takes slot inAxis and the old values from there on move up one: adding 9
		// at axis 1 to [a,b] gives [a,9,b].
		System.arraycopy( values, inAxis, v, inAxis + 1, values.length - inAxis );
		return create( v );
	}

	@Override
	public Coordinate createBySettingDimension( final int inAxis, final int inValue )
	{
		int[] v = values.clone();
		v[inAxis] = inValue;
		return create( v );
	}

	@Override
	public XCoordinate.Immutable immutableCopy()
	{
		// Both copies get their own array, so later edits to either side never reach the other.
		return new ImmutableCoordinate( values.clone() );
	}

	@Override
	public XCoordinate.Mutable mutableCopy()
	{
		return new MutableCoordinate( values.clone() );
	}

	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof XCoordinate ) ) return false;
		XCoordinate c = (XCoordinate) inOther;
		// Equality holds against any XCoordinate implementation with the same arity and values.
		if( c.getArity() != values.length ) return false;
		for( int i = 0; i < values.length; i++ )
			if( values[i] != c.getDimensionValue( i ) ) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode( values );
	}

	@Override
	public String toString()
	{
		return Arrays.toString( values );
	}

	/**
	 * A coordinate that never changes.
	 */
	static class ImmutableCoordinate extends Coordinate implements XCoordinate.Immutable
	{
		ImmutableCoordinate( final int[] inValues )
		{
			super( inValues );
		}

		@Override
		protected ImmutableCoordinate create( final int[] inValues )
		{
			return new ImmutableCoordinate( inValues );
		}

		@Override
		public ImmutableCoordinate createWithOffset( final int inOffset )
		{
			return (ImmutableCoordinate) super.createWithOffset( inOffset );
		}

		@Override
		public ImmutableCoordinate createByRemovingDimension( final int inAxis )
		{
			return (ImmutableCoordinate) super.createByRemovingDimension( inAxis );
		}

		@Override
		public ImmutableCoordinate createByAddingDimension( final int inAxis, final int inValue )
		{
			return (ImmutableCoordinate) super.createByAddingDimension( inAxis, inValue );
		}

		@Override
		public ImmutableCoordinate createBySettingDimension( final int inAxis, final int inValue )
		{
			return (ImmutableCoordinate) super.createBySettingDimension( inAxis, inValue );
		}

		@Override
		public XCoordinate.Immutable immutableCopy()
		{
			// An immutable coordinate's array is never written, so it can stand as its own copy.
			return this;
		}
	}

	/**
	 * A coordinate that can be changed.
	 */
	static class MutableCoordinate extends Coordinate implements XCoordinate.Mutable
	{
		MutableCoordinate( final int[] inValues )
		{
			super( inValues );
		}

		@Override
		protected MutableCoordinate create( final int[] inValues )
		{
			return new MutableCoordinate( inValues );
		}

		@Override
		public MutableCoordinate createWithOffset( final int inOffset )
		{
			return (MutableCoordinate) super.createWithOffset( inOffset );
		}

		@Override
		public MutableCoordinate createByRemovingDimension( final int inAxis )
		{
			return (MutableCoordinate) super.createByRemovingDimension( inAxis );
		}

		@Override
		public MutableCoordinate createByAddingDimension( final int inAxis, final int inValue )
		{
			return (MutableCoordinate) super.createByAddingDimension( inAxis, inValue );
		}

		@Override
		public MutableCoordinate createBySettingDimension( final int inAxis, final int inValue )
		{
			return (MutableCoordinate) super.createBySettingDimension( inAxis, inValue );
		}

		@Override
		public void setDimensionValue( final int inAxis, final int inValue )
		{
			values[inAxis] = inValue;
		}

		@Override
		public void setAllDimensions( final int inValue )
		{
			Arrays.fill( values, inValue );
		}

		@Override
		public void setArity( final int inArity )
		{
			// Arrays.copyOf truncates or pads with 0 and swaps in a new array. An equal arity
			// keeps the current array.
			if( inArity != values.length ) values = Arrays.copyOf( values, inArity );
		}

		@Override
		public void copy( final XCoordinate inOther )
		{
			// Takes the other's arity as well as its values, in a private array.
			values = valuesOf( inOther );
		}

		@Override
		public void offset( final int inOffset )
		{
			for( int i = 0; i < values.length; i++ )
				values[i] += inOffset;
		}

		@Override
		public void offsetDimension( final int inAxis, final int inOffset )
		{
			values[inAxis] += inOffset;
		}

		@Override
		public void decodeFrom( final int inOffset, final XCoordinate inSize )
		{
			// Replaces the array, so the arity becomes that of inSize.
			values = decode( inOffset, inSize );
		}

		@Override
		public void setValueWhereUnspecified( final int inValue )
		{
			for( int i = 0; i < values.length; i++ )
				if( values[i] == cUnspecified ) values[i] = inValue;
		}

		@Override
		public void setWhereSpecified( final XCoordinate inOther )
		{
			// Stops at the shorter of the two arities, and unspecified values in the other leave
			// this dimension alone.
			for( int i = 0; i < values.length && i < inOther.getArity(); i++ )
				if( inOther.getDimensionValue( i ) != cUnspecified ) values[i] = inOther.getDimensionValue( i );
		}

		@Override
		public void takeGreaterDimensionValues( final XCoordinate inOther )
		{
			for( int i = 0; i < values.length && i < inOther.getArity(); i++ )
				values[i] = Math.max( values[i], inOther.getDimensionValue( i ) );
		}
	}
}
