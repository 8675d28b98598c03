package com.dornelix.general.core.api.region;

/**
 * Something that covers a box of cells.
 */
public interface IBounded
{
	int getArity();

	int getMin( int inAxis );

	int getMax( int inAxis );

	/**
	 * @return The box as a range
	 */
	default XRange getRange()
	{
		final XRange.Mutable range = XRange.cFactory.createMutableArity( getArity() );
		for( int axis = 0; axis < getArity(); axis++ )
			range.setRange( axis, getMin( axis ), getMax( axis ) );
		return range;
	}
}
