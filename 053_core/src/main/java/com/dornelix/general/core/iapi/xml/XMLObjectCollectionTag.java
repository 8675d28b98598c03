package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;

/**
 * A collection of objects whose owner value may be any structure: wrap turns it into the items
 * to write (a Collection or SimpleCollection), createCollection gives what items are read into,
 * and unwrap turns that back into the owner's value.
 */
public class XMLObjectCollectionTag extends XMLObjectArrayTag
{
	public XMLObjectCollectionTag( final String name, final XMLDataReader itemReader, final XMLDataWriter itemWriter, final String itemName )
	{
		super( name, itemReader, itemWriter, itemName );
	}

	public XMLObjectCollectionTag( final String name, final IFactory<?> factory, final String itemName, final boolean global )
	{
		super( name, XMLObjectTag.createObjectTag( itemName == null ? cItemName : itemName, factory, global ), false, global );
	}

	public XMLObjectCollectionTag( final String name, final Class<?> type, final String itemName, final boolean global )
	{
		super( name, XMLObjectTag.createObjectTag( itemName == null ? cItemName : itemName, type, global ), false, global );
	}

	public static XMLTag createGlobalObjectTag( final String name, final Class<?> type )
	{
		return new XMLObjectCollectionTag( name, type, null, true );
	}
}
