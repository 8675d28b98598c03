package com.dornelix.general.core.api.xml;

/**
 * Told before the first tag value of the object is set and after the last one.
 */
public interface IXMLReadNotify
{
	public default void willReadXML()
	{
	}

	public default void didReadXML()
	{
	}
}
