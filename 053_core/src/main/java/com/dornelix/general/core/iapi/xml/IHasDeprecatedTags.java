package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * An XMLable object that still reads tags it no longer lists.
 */
public interface IHasDeprecatedTags
{
	/**
	 * The old tag of that element name, or null.
	 */
	public XMLTag findDeprecatedTag( String name );

	/**
	 * Takes the value read through an old tag. Returns the name of the current tag to set the value
	 * through, or null when the value has been dealt with.
	 */
	public String resolveNameForTag( XMLTag deprecatedTag, Object value );
}
