package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataReader;

/**
 * Reads an element whose type name is not registered, so that its content is kept.
 */
public interface MissingXMLableClassHandler
{
	public XMLDataReader getDataReader( String tagName );
}
