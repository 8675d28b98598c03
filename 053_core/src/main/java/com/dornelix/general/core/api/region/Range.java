/*
 * Models an axis-aligned box of table cells as inclusive min and max arrays, one entry per axis.
 * The base class does sizes, containment, overlap, bounding, subtraction into disjoint boxes, cell
 * iteration and linear encoding, and builds derived ranges through create so they keep their kind.
 * Coordinate lends linearization and dimension insertion and removal. Only MutableRange writes
 * into min and max after construction.
 */
package com.dornelix.general.core.api.region;

import com.dornelix.general.core.api.collection.SubxIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * The ranges behind {@link XRange}: the minimum and maximum of each axis in two arrays.
 */
abstract class Range implements XRange
{
	/**
	 * Inclusive bounds, so the size of an axis is max - min + 1; min above max on any axis makes
	 * the range illegal and empty.
	 */
	protected int[] min;

	protected int[] max;

	/**
	 * Stores both arrays as given; the callers in this file pass new or cloned arrays.
	 */
	Range( final int[] inMin, final int[] inMax )
	{
		min = inMin;
		max = inMax;
	}

	static int[] minOf( final XRange inRange )
	{
		if( inRange instanceof Range ) return ( (Range) inRange ).min.clone();
		int[] ret = new int[inRange.getArity()];
		for( int i = 0; i < ret.length; i++ )
			ret[i] = inRange.getMin( i );
		return ret;
	}

	static int[] maxOf( final XRange inRange )
	{
		if( inRange instanceof Range ) return ( (Range) inRange ).max.clone();
		int[] ret = new int[inRange.getArity()];
		for( int i = 0; i < ret.length; i++ )
			ret[i] = inRange.getMax( i );
		return ret;
	}

	/**
	 * @return A range of the same kind as this one
	 */
	protected abstract Range create( int[] inMin, int[] inMax );

	@Override
	public int getArity()
	{
		return min.length;
	}

	@Override
	public int getMin( final int inAxis )
	{
		return min[inAxis];
	}

	@Override
	public int getMax( final int inAxis )
	{
		return max[inAxis];
	}

	@Override
	public XCoordinate.Mutable getMinCoordinate()
	{
		// A fresh copy, so edits to the returned coordinate do not move the range.
		return new Coordinate.MutableCoordinate( min.clone() );
	}

	@Override
	public XCoordinate.Mutable getMaxCoordinate()
	{
		return new Coordinate.MutableCoordinate( max.clone() );
	}

	@Override
	public int getSize( final int inAxis )
	{
		// Clamped at 0: min 3, max 5 gives 3, while min 5, max 3 gives 0 rather than -1.
		return Math.max( 0, max[inAxis] - min[inAxis] + 1 );
	}

	@Override
	public XCoordinate getSize()
	{
		int[] s = new int[min.length];
		for( int i = 0; i < s.length; i++ )
			s[i] = getSize( i );
		return new Coordinate.ImmutableCoordinate( s );
	}

	@Override
	public long getVolume()
	{
		// The product of clamped sizes, so any illegal axis makes the volume 0. No axes gives 1.
		long ret = 1;
		for( int i = 0; i < min.length; i++ )
			ret *= getSize( i );
		return ret;
	}

	@Override
	public boolean isLegal()
	{
		for( int i = 0; i < min.length; i++ )
			if( !isLegal( i ) ) return false;
		return true;
	}

	@Override
	public boolean isLegal( final int inAxis )
	{
		return min[inAxis] <= max[inAxis];
	}

	@Override
	public boolean isSingle()
	{
		return Arrays.equals( min, max );
	}

	@Override
	public boolean contains( final XCoordinate inCoordinate )
	{
		for( int i = 0; i < min.length; i++ )
			if( !contains( inCoordinate.getDimensionValue( i ), i ) ) return false;
		return true;
	}

	@Override
	public boolean contains( final int inValue, final int inAxis )
	{
		return inValue >= min[inAxis] && inValue <= max[inAxis];
	}

	@Override
	public boolean contains( final XRange inRange )
	{
		// Compares bounds only, so it does not check that inRange is itself legal.
		for( int i = 0; i < min.length; i++ )
			if( inRange.getMin( i ) < min[i] || inRange.getMax( i ) > max[i] ) return false;
		return true;
	}

	@Override
	public boolean containsWhereSpecified( final XCoordinate inCoordinate )
	{
		for( int i = 0; i < min.length; i++ )
		{
			int v = inCoordinate.getDimensionValue( i );
			// Axes left unspecified in the coordinate accept any value.
			if( v != Coordinate.cUnspecified && !contains( v, i ) ) return false;
		}
		return true;
	}

	@Override
	public boolean overlaps( final XRange inRange )
	{
		for( int i = 0; i < min.length; i++ )
			if( inRange.getMin( i ) > max[i] || inRange.getMax( i ) < min[i] ) return false;
		// Checked after the loop, so an illegal range overlaps nothing.
		return isLegal() && inRange.isLegal();
	}

	@Override
	public boolean isContiguousWith( final XRange inRange )
	{
		// At most one axis may differ, and along it the spans must overlap or touch. [0..3] and
		// [4..7] pass since 4 <= 3 + 1, while [0..3] and [5..7] fail. Identical ranges pass.
		int differing = -1;
		for( int i = 0; i < min.length; i++ )
		{
			if( min[i] == inRange.getMin( i ) && max[i] == inRange.getMax( i ) ) continue;
			if( differing >= 0 ) return false;
			differing = i;
		}
		return differing < 0 || ( inRange.getMin( differing ) <= max[differing] + 1 && min[differing] <= inRange.getMax( differing ) + 1 );
	}

	@Override
	public XRange.Mutable intersectionRange( final XRange inRange )
	{
		// Returns null when the ranges do not overlap; otherwise a new mutable range.
		if( !overlaps( inRange ) ) return null;
		int[] lo = new int[min.length], hi = new int[min.length];
		for( int i = 0; i < lo.length; i++ )
		{
			lo[i] = Math.max( min[i], inRange.getMin( i ) );
			hi[i] = Math.min( max[i], inRange.getMax( i ) );
		}
		return new MutableRange( lo, hi );
	}

	@Override
	public XRange unionRange( final XRange inRange )
	{
		// The bounding box of both, which can include cells lying in neither range.
		return createByAccomodating( inRange );
	}

	@Override
	public Range createByAccomodating( final XRange inRange )
	{
		int[] lo = new int[min.length], hi = new int[min.length];
		for( int i = 0; i < lo.length; i++ )
		{
			// Runs over this range's arity, taking the smaller min and larger max of each axis.
			lo[i] = Math.min( min[i], inRange.getMin( i ) );
			hi[i] = Math.max( max[i], inRange.getMax( i ) );
		}
		return create( lo, hi );
	}

	@Override
	public List<XRange> subtract( final XRange inRange )
	{
		return subtract( Collections.singletonList( inRange ) );
	}

	@Override
	public List<XRange> subtract( final Collection<? extends XRange> inRanges )
	{
		List<XRange> pieces = new ArrayList<>();
		// An illegal range has no cells, so there is nothing to subtract from.
		if( !isLegal() ) return pieces;
		pieces.add( new ImmutableRange( min.clone(), max.clone() ) );
		for( XRange cut : inRanges )
		{
			List<XRange> next = new ArrayList<>( pieces.size() );
			for( XRange piece : pieces )
				cut( (Range) piece, cut, next );
			pieces = next;
			// Once nothing is left, the remaining cuts cannot change the result.
			if( pieces.isEmpty() ) break;
		}
		return pieces;
	}

	/**
	 * Adds to inInto disjoint boxes holding the cells of inPiece outside inCut: along each axis in
	 * turn, the slabs below and above the cut are split off.
	 */
	private static void cut( final Range inPiece, final XRange inCut, final List<XRange> inInto )
	{
		if( !inPiece.overlaps( inCut ) )
		{
			inInto.add( inPiece );
			return;
		}
		int[] lo = inPiece.min.clone(), hi = inPiece.max.clone();
		// In 1-D, piece [0..9] cut by [3..5] yields [0..2] and [6..9], and the middle is dropped.
		// After each axis lo and hi are narrowed to the cut's span, so the slabs from later axes
		// cannot overlap the earlier ones.
		for( int i = 0; i < lo.length; i++ )
		{
			if( inCut.getMin( i ) > lo[i] )
			{
				int[] h = hi.clone();
				h[i] = inCut.getMin( i ) - 1;
				inInto.add( new ImmutableRange( lo.clone(), h ) );
				lo[i] = inCut.getMin( i );
			}
			if( inCut.getMax( i ) < hi[i] )
			{
				int[] l = lo.clone();
				l[i] = inCut.getMax( i ) + 1;
				inInto.add( new ImmutableRange( l, hi.clone() ) );
				hi[i] = inCut.getMax( i );
			}
		}
	}

	@Override
	public XRange getSubRange( final XCoordinate inStart, final XCoordinate inEnd )
	{
		return getSubRange( inStart, inEnd, new MutableRange( min.clone(), max.clone() ) );
	}

	@Override
	public XRange getSubRange( final XCoordinate inStart, final XCoordinate inEnd, final XRange.Mutable inResult )
	{
		// Starts from a copy of this range and replaces each axis where inStart is specified by
		// inStart..inEnd; inEnd is read only on those axes.
		inResult.copy( this );
		for( int i = 0; i < min.length; i++ )
			if( inStart.getDimensionValue( i ) != Coordinate.cUnspecified ) inResult.setRange( i, inStart.getDimensionValue( i ), inEnd.getDimensionValue( i ) );
		return inResult;
	}

	@Override
	public XCoordinate getLocation( final XCoordinate inRelative, final XCoordinate.Mutable inScratch )
	{
		int[] v = new int[min.length];
		for( int i = 0; i < v.length; i++ )
		{
			int r = i < inRelative.getArity() ? inRelative.getDimensionValue( i ) : Coordinate.cUnspecified;
			// Unspecified or missing relative axes count as 0: min [2,3] with relative [1,
			// unspecified] gives [3,3].
			v[i] = min[i] + ( r == Coordinate.cUnspecified ? 0 : r );
		}
		if( inScratch == null ) return new Coordinate.ImmutableCoordinate( v );
		// When scratch is given, the result is copied into it and the scratch itself is returned.
		inScratch.copy( new Coordinate.ImmutableCoordinate( v ) );
		return inScratch;
	}

	@Override
	public int linearizedFromIndexIn( final XCoordinate inSize )
	{
		// Wraps min without cloning; linearizedIndexIn only reads it.
		return new Coordinate.ImmutableCoordinate( min ).linearizedIndexIn( inSize );
	}

	@Override
	public int linearizedToIndexIn( final XCoordinate inSize )
	{
		return new Coordinate.ImmutableCoordinate( max ).linearizedIndexIn( inSize );
	}

	@Override
	public long encode( final XCoordinate inSize )
	{
		// The from index fills the high 32 bits and the to index the low ones. The mask stops a
		// negative to index from sign-extending over the high half, so from 2 and to 5 give 2 <<
		// 32 | 5.
		return (long) linearizedFromIndexIn( inSize ) << 32 | ( linearizedToIndexIn( inSize ) & 0xffffffffL );
	}

	@Override
	public SubxIterator<XCoordinate> iterator()
	{
		return iterator( null, false );
	}

	@Override
	public SubxIterator<XCoordinate> iterator( final boolean inBackwards )
	{
		return iterator( null, inBackwards );
	}

	@Override
	public SubxIterator<XCoordinate> iterator( final XIndexMap inOrder )
	{
		return iterator( inOrder, false );
	}

	@Override
	public SubxIterator<XCoordinate> iterator( final XIndexMap inOrder, final boolean inBackwards )
	{
		return new CellIterator( inOrder, inBackwards );
	}

	@Override
	public Stream<XCoordinate> stream()
	{
		// The volume gives the exact size of the sequential stream.
		return StreamSupport.stream( Spliterators.spliterator( iterator(), getVolume(), Spliterator.ORDERED | Spliterator.NONNULL ), false );
	}

	@Override
	public Range createByRemovingDimension( final int inAxis )
	{
		// Reuses Coordinate's dimension removal on min and max and reads back the new arrays; the
		// cast holds since ImmutableCoordinate returns its own kind.
		return create( ( (Coordinate) new Coordinate.ImmutableCoordinate( min ).createByRemovingDimension( inAxis ) ).values,
				( (Coordinate) new Coordinate.ImmutableCoordinate( max ).createByRemovingDimension( inAxis ) ).values );
	}

	@Override
	public Range createByAddingDimension( final int inAxis, final int inMin, final int inMax )
	{
		return create( ( (Coordinate) new Coordinate.ImmutableCoordinate( min ).createByAddingDimension( inAxis, inMin ) ).values,
				( (Coordinate) new Coordinate.ImmutableCoordinate( max ).createByAddingDimension( inAxis, inMax ) ).values );
	}

	@Override
	public XRange.Immutable immutableCopy()
	{
		return new ImmutableRange( min.clone(), max.clone() );
	}

	@Override
	public XRange.Mutable mutableCopy()
	{
		return new MutableRange( min.clone(), max.clone() );
	}

	@Override
	public Range clone()
	{
		// Keeps the kind, with arrays of its own.
		return create( min.clone(), max.clone() );
	}

	@Override
	public boolean equals( final Object inOther )
	{
		if( !( inOther instanceof XRange ) ) return false;
		XRange r = (XRange) inOther;
		// Equality holds against any XRange implementation with the same arity and bounds.
		if( r.getArity() != min.length ) return false;
		for( int i = 0; i < min.length; i++ )
			if( r.getMin( i ) != min[i] || r.getMax( i ) != max[i] ) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode( min ) * 31 + Arrays.hashCode( max );
	}

	@Override
	public String toString()
	{
		return Arrays.toString( min ) + ".." + Arrays.toString( max );
	}

	/**
	 * Walks the cells like an odometer, the axis of the order's slot 0 turning fastest.
	 */
	private class CellIterator implements SubxIterator<XCoordinate>
	{
		/**
		 * The axes in turning order, fastest first.
		 */
		private final int[] axes;

		private final boolean backwards;

		private int[] next;

		CellIterator( final XIndexMap inOrder, final boolean inBackwards )
		{
			backwards = inBackwards;
			axes = new int[min.length];
			boolean[] used = new boolean[min.length];
			int n = 0;
			if( inOrder != null )
				for( int s = 0; s < inOrder.getSize(); s++ )
				{
					int a = inOrder.mapTo( s );
					// Order entries that are out of range or repeated are skipped, and the axes
					// not named follow in ascending order, so axes always holds each axis once.
					// Order [1] on three axes gives [1,0,2].
					if( a >= 0 && a < axes.length && !used[a] )
					{
						axes[n++] = a;
						used[a] = true;
					}
				}
			for( int a = 0; a < axes.length; a++ )
				if( !used[a] ) axes[n++] = a;
			// An illegal range yields no cells. A range of no axes yields one empty coordinate,
			// since advance has no axis to step.
			next = isLegal() ? ( backwards ? max.clone() : min.clone() ) : null;
		}

		@Override
		public boolean hasNext()
		{
			return next != null;
		}

		@Override
		public XCoordinate next()
		{
			if( next == null ) throw new NoSuchElementException();
			// A copy, because advance goes on to change next.
			XCoordinate ret = new Coordinate.ImmutableCoordinate( next.clone() );
			advance();
			return ret;
		}

		private void advance()
		{
			for( int a : axes )
			{
				// Steps the first axis that can still move, after resetting every axis before it.
				// For min [0,0] and max [1,1] going forward: [0,0], [1,0], [0,1], [1,1], then
				// done. By default axis 0 turns fastest, unlike linearizedIndexIn, where the last
				// axis does.
				if( backwards ? next[a] > min[a] : next[a] < max[a] )
				{
					next[a] += backwards ? -1 : 1;
					return;
				}
				next[a] = backwards ? max[a] : min[a];
			}
			next = null;
		}

		@Override
		public Iterator<XCoordinate> iterator()
		{
			// Returns itself, so a for-each loop over it consumes this iterator.
			return this;
		}
	}

	/**
	 * A range that never changes.
	 */
	static class ImmutableRange extends Range implements XRange.Immutable
	{
		ImmutableRange( final int[] inMin, final int[] inMax )
		{
			super( inMin, inMax );
		}

		@Override
		protected ImmutableRange create( final int[] inMin, final int[] inMax )
		{
			return new ImmutableRange( inMin, inMax );
		}

		@Override
		public ImmutableRange createByAccomodating( final XRange inRange )
		{
			return (ImmutableRange) super.createByAccomodating( inRange );
		}

		@Override
		public ImmutableRange createByRemovingDimension( final int inAxis )
		{
			return (ImmutableRange) super.createByRemovingDimension( inAxis );
		}

		@Override
		public ImmutableRange createByAddingDimension( final int inAxis, final int inMin, final int inMax )
		{
			return (ImmutableRange) super.createByAddingDimension( inAxis, inMin, inMax );
		}

		@Override
		public XRange.Immutable immutableCopy()
		{
			// Its arrays are never written, so it can stand as its own copy.
			return this;
		}
	}

	/**
	 * A range that can be changed.
	 */
	static class MutableRange extends Range implements XRange.Mutable
	{
		MutableRange( final int[] inMin, final int[] inMax )
		{
			super( inMin, inMax );
		}

		@Override
		protected MutableRange create( final int[] inMin, final int[] inMax )
		{
			return new MutableRange( inMin, inMax );
		}

		@Override
		public MutableRange createByRemovingDimension( final int inAxis )
		{
			return (MutableRange) super.createByRemovingDimension( inAxis );
		}

		@Override
		public MutableRange createByAddingDimension( final int inAxis, final int inMin, final int inMax )
		{
			return (MutableRange) super.createByAddingDimension( inAxis, inMin, inMax );
		}

		@Override
		public void setMin( final int inAxis, final int inValue )
		{
			min[inAxis] = inValue;
		}

		@Override
		public void setMax( final int inAxis, final int inValue )
		{
			max[inAxis] = inValue;
		}

		@Override
		public void setMin( final XCoordinate inMin )
		{
			// Takes the coordinate's arity; max is truncated or padded with 0 to match. setMax
			// below does the same for min.
			min = Coordinate.valuesOf( inMin );
			if( max.length != min.length ) max = Arrays.copyOf( max, min.length );
		}

		@Override
		public void setMax( final XCoordinate inMax )
		{
			max = Coordinate.valuesOf( inMax );
			if( min.length != max.length ) min = Arrays.copyOf( min, max.length );
		}

		@Override
		public void setRange( final int inAxis, final int inMin, final int inMax )
		{
			min[inAxis] = inMin;
			max[inAxis] = inMax;
		}

		@Override
		public void setAllRanges( final int inMin, final int inMax )
		{
			Arrays.fill( min, inMin );
			Arrays.fill( max, inMax );
		}

		@Override
		public void copy( final XRange inOther )
		{
			// Takes the other's arity and private copies of its bounds.
			min = minOf( inOther );
			max = maxOf( inOther );
		}

		@Override
		public void offset( final int inAxis, final int inOffset )
		{
			min[inAxis] += inOffset;
			max[inAxis] += inOffset;
		}

		@Override
		public void setWhereSpecified( final XCoordinate inCoordinate )
		{
			for( int i = 0; i < min.length && i < inCoordinate.getArity(); i++ )
			{
				int v = inCoordinate.getDimensionValue( i );
				// Pins each specified axis to the single cell at that value.
				if( v != Coordinate.cUnspecified ) min[i] = max[i] = v;
			}
		}

		@Override
		public void makeSingleton()
		{
			// A clone, so a later setMin on one axis leaves max in place.
			max = min.clone();
		}

		@Override
		public void shrink( final XCoordinate inBottom, final XCoordinate inTop )
		{
			for( int i = 0; i < min.length; i++ )
			{
				// A null side counts as 0 and unspecified axes are left alone: 0..9 with bottom 2
				// and top 3 gives 2..6.
				int b = inBottom == null ? 0 : inBottom.getDimensionValue( i ), t = inTop == null ? 0 : inTop.getDimensionValue( i );
				if( b != Coordinate.cUnspecified ) min[i] += b;
				if( t != Coordinate.cUnspecified ) max[i] -= t;
			}
		}
	}
}
