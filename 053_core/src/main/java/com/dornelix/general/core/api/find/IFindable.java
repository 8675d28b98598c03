package com.dornelix.general.core.api.find;

/**
 * Something that can be searched, one match at a time, and whose matches can be replaced.
 */
public interface IFindable
{
	/**
	 * The type of text that belongs to no other type.
	 */
	String cOtherType = "Other";

	String getContextName();

	/**
	 * @return the types of text this findable searches
	 */
	String[] getFindableTypes();

	/**
	 * @param location where the previous match was, or null to start from the beginning
	 * @return the next match, or null if there is none
	 */
	IFindLocation findNext( IFindLocation location, String findString, XFindOptions options, boolean changeSelection );

	/**
	 * Replaces the length characters at the location, then finds the next match.
	 */
	IFindLocation replace( IFindLocation location, int length, String replaceString, XFindOptions options, boolean changeSelection );

	boolean canReplace( IFindLocation location, int length, String replaceString, XFindOptions options );
}
