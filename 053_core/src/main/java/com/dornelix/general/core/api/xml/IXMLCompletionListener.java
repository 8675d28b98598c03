package com.dornelix.general.core.api.xml;

/**
 * Runs once the whole document has been read.
 */
public interface IXMLCompletionListener
{
	public void readDidComplete( Object rootObject );
}
