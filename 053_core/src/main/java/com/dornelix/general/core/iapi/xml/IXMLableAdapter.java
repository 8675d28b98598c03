package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IXMLable;

/**
 * Read in place of an object stored in an old form; the owner asks it for the real object.
 */
public interface IXMLableAdapter<T> extends IXMLable
{
	public T resolveObject();
}
