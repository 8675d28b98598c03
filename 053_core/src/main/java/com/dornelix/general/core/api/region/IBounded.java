package com.dornelix.general.core.api.region;

/**
 * Something that covers a box of cells.
 */
public interface IBounded
{
	int getArity();

	int getMin( int inAxis );

	int getMax( int inAxis );
}
