package com.dornelix.general.core.iapi.array;

public interface XIntArray
{
	int getSize();

	int get( int index );

	void set( int index, int value );

	/**
	 * Replaces the element with its bitwise AND with value.
	 */
	void and( int index, int value );
}
