package com.dornelix.general.core.iapi.find;

/**
 * Finds every match of a search at once.
 */
public interface IFinder
{
	XFindResultSet find( String searchTerm, XFindOptions options );
}
