package com.dornelix.general.core.api.xml;

/**
 * Told before the first tag value of the object is asked for and after the last one.
 */
public interface IXMLWriteNotify
{
	public void willWriteXML();

	public void didWriteXML();
}
