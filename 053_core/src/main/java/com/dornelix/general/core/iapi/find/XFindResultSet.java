package com.dornelix.general.core.iapi.find;

import java.util.List;

/**
 * The matches of one search.
 */
public interface XFindResultSet
{
	String getSearchTerm();

	List<IFindLocation<?>> getAllResults();

	int getNumberOfResults();

	IFindLocation<?> getResult( int index );

	/**
	 * Drops the result at index if it no longer holds a match.
	 */
	void removeResultIfInvalid( int index );
}
