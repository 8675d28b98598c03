package com.dornelix.general.core.api.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A set of ranges that answers whether a cell lies in any of them.
 */
public interface XRangeSet
{
	boolean isContained( XCoordinate inLocation );

	/**
	 * Makes range sets.
	 */
	class Factory
	{
		public XRangeSet create( final Collection<? extends XRange> inRanges )
		{
			final List<XRange> ranges = new ArrayList<>();
			for( XRange r : inRanges )
				ranges.add( r.immutableCopy() );
			return inLocation -> {
				for( XRange r : ranges )
					if( r.contains( inLocation ) ) return true;
				return false;
			};
		}
	}

	Factory cFactory = new Factory();
}
