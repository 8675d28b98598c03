package com.dornelix.general.core.api.find;

/**
 * Where a match was found: in which object, in which text, and at what offset in it.
 */
public interface IFindLocation
{
	Object getContextObject();

	String getContextString();

	/**
	 * @return the offset of the match in the context string, or -1 before the first match
	 */
	int getOffset();

	/**
	 * @return the name of the finder that found the match
	 */
	String getLocationName();
}
