/*
 * A list tag whose items are objects, always read into a new SubxArrayList. The factory methods
 * build the item tag from a class, a factory, a registry or an opaque tag, passing global through
 * for shared objects. An opaque array without an item name uses typed mode instead of an item tag.
 * In that mode each item is written by XMLObjectTag.writeTyped, and read back by a reader that
 * createTypedReader picks from the element name, with no unwrapping.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.collection.SubxArrayList;

/**
 * A list of objects, each in an element of the item name ("item" when none is given), read into a
 * SubxArrayList. An opaque array without an item name writes each object as an element named after
 * its registered type.
 */
public class XMLObjectArrayTag extends XMLListTag
{
	/**
	 * In typed mode itemTag is null. The three overrides below test this flag first, so the
	 * inherited item-tag paths never see the null.
	 */
	private final boolean typedItems;
	private final boolean global;

	public XMLObjectArrayTag( final String name, final XMLDataReader itemReader, final XMLDataWriter itemWriter, final String itemName )
	{
		// A null item name becomes "item".
		this( name, new XMLTag( itemName == null ? cItemName : itemName, itemReader, itemWriter ), false, false );
	}

	protected XMLObjectArrayTag( final String name, final XMLTag itemTag, final boolean typedItems, final boolean global )
	{
		super( name, itemTag, SubxArrayList.class );
		this.typedItems = typedItems;
		this.global = global;
	}

	public static XMLTag createObjectArrayTag( final String name, final Class<?> type, final String itemName, final boolean global )
	{
		return new XMLObjectArrayTag( name, XMLObjectTag.createObjectTag( itemName( itemName ), type, global ), false, global );
	}

	public static XMLTag createObjectArrayTag( final String name, final IFactory<?> factory, final String itemName, final boolean global )
	{
		return new XMLObjectArrayTag( name, XMLObjectTag.createObjectTag( itemName( itemName ), factory, global ), false, global );
	}

	/**
	 * Items made by the registry's factories; without a registry the array is opaque.
	 */
	public static XMLTag createRegisteredObjectArrayTag( final String name, final IFactoryRegistry<?> registry, final String itemName, final boolean global )
	{
		// A null registry falls back to an opaque array, so with no item name the items are typed.
		if( registry == null )
			return createOpaqueObjectArrayTag( name, itemName, global );
		return new XMLObjectArrayTag( name, XMLObjectTag.createObjectTag( itemName( itemName ), registry, global ), false, global );
	}

	public static XMLTag createOpaqueObjectArrayTag( final String name, final String itemName, final boolean global )
	{
		// This is the only factory path that turns typed mode on.
		if( itemName == null )
			return new XMLObjectArrayTag( name, null, true, global );
		// With an item name, global chooses between the shared and the unshared opaque item tag.
		return new XMLObjectArrayTag( name, global ? XMLObjectTag.createOpaqueGlobalObjectTag( itemName ) : XMLObjectTag.createOpaqueObjectTag( itemName ), false, global );
	}

	private static String itemName( final String itemName )
	{
		return itemName == null ? cItemName : itemName;
	}

	public Object createCollection( final int size )
	{
		// size is ignored, and a SubxArrayList is made directly.
		return new SubxArrayList<Object>();
	}

	protected XMLDataReader createItemReader( final String elementName )
	{
		// In typed mode the element name, which the writer took from the item's registered type,
		// chooses the reader.
		return typedItems ? XMLObjectTag.createTypedReader( elementName, global ) : super.createItemReader( elementName );
	}

	protected Object unwrapItem( final Object item )
	{
		// Typed items are added exactly as read.
		return typedItems ? item : super.unwrapItem( item );
	}

	protected void writeItem( final XXMLWriter writer, final Object item )
	{
		if( typedItems )
			XMLObjectTag.writeTyped( writer, item, global );
		else
			super.writeItem( writer, item );
	}
}
