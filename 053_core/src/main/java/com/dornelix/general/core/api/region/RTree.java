/*
 * Stores ranges and their payloads in two parallel lists in insertion order, plus the bounding box
 * of all ranges so far. Every query is first tested against that box, which turns away misses at
 * once, then scans the list. immutablize copies the lists and box into a frozen tree that add
 * refuses to change.
 */
package com.dornelix.general.core.api.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tree behind {@link XRTree}: the ranges in a list, looked up against their total bounds
 * first.
 */
final class RTree<T> implements XRTree.Mutable<T>
{
	private final List<XRange> regions;

	private final List<T> payloads;

	private XRange.Mutable bounds;

	private final boolean frozen;

	RTree()
	{
		this( new ArrayList<>(), new ArrayList<>(), null, false );
	}

	private RTree( final List<XRange> inRegions, final List<T> inPayloads, final XRange.Mutable inBounds, final boolean inFrozen )
	{
		regions = inRegions;
		payloads = inPayloads;
		bounds = inBounds;
		frozen = inFrozen;
	}

	@Override
	public void add( final XRange inRange, final T inPayload )
	{
		if( frozen ) throw new UnsupportedOperationException( "the tree cannot be changed" ); //$NON-NLS-1$
		// An immutable copy is stored so that later edits to the caller's range cannot move a
		// stored region.
		XRange range = inRange.immutableCopy();
		regions.add( range );
		payloads.add( inPayload );
		// The first range seeds the box; each later one grows it to cover both.
		bounds = bounds == null ? range.mutableCopy() : bounds.createByAccomodating( range ).mutableCopy();
	}

	@Override
	public XRTree<T> immutablize()
	{
		return new RTree<T>( new ArrayList<>( regions ), new ArrayList<>( payloads ), bounds == null ? null : bounds.mutableCopy(), true );
	}

	@Override
	public Collection<XRange> getRegions()
	{
		return Collections.unmodifiableList( regions );
	}

	@Override
	public List<XRange> getRegionsOverlapping( final XRange inRange )
	{
		List<XRange> ret = new ArrayList<>();
		if( bounds == null || !bounds.overlaps( inRange ) ) return ret;
		for( XRange r : regions )
			if( r.overlaps( inRange ) ) ret.add( r );
		return ret;
	}

	@Override
	public List<T> getPayloadsOverlapping( final XRange inRange )
	{
		List<T> ret = new ArrayList<>();
		if( bounds == null || !bounds.overlaps( inRange ) ) return ret;
		// Identity-based, so a payload stored under several matching ranges is listed once, in the
		// order it first matches, whatever its equals does.
		Map<T, Boolean> seen = new IdentityHashMap<>();
		for( int i = 0; i < regions.size(); i++ )
		{
			T p = payloads.get( i );
			if( regions.get( i ).overlaps( inRange ) && seen.put( p, Boolean.TRUE ) == null ) ret.add( p );
		}
		return ret;
	}

	@Override
	public T firstPayloadAt( final XCoordinate inLocation )
	{
		if( bounds == null || !bounds.contains( inLocation ) ) return null;
		for( int i = 0; i < regions.size(); i++ )
			if( regions.get( i ).contains( inLocation ) ) return payloads.get( i );
		return null;
	}

	@Override
	public XRange getTotalBounds()
	{
		return bounds == null ? null : bounds.immutableCopy();
	}

	@Override
	public boolean isFull()
	{
		if( bounds == null ) return false;
		// Summing the volumes is cheap, and a sum below the box's volume means a gap must exist,
		// so the costlier subtract runs only otherwise. For example, a 10-cell box with regions of
		// 4 and 5 cells is rejected at once.
		long volume = 0;
		for( XRange r : regions )
			volume += r.getVolume();
		// the ranges hold at most the sum of their volumes
		return volume >= bounds.getVolume() && bounds.subtract( regions ).isEmpty();
	}
}
