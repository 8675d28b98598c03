/*
 * Builds the XMLTag for each common value type through static methods. Most hand off to a
 * dedicated tag class; the long, float and date tags are made inline by pairing an
 * XMLStringReader, whose parse turns the element's text into a value, with an XMLValueWriter.
 * Every inline parse trims the text first and gives null for blank text, so an empty element reads
 * as no value rather than failing.
 */
package com.dornelix.general.core.api.xml;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;
import com.dornelix.general.core.iapi.xml.XMLStringReader;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.XMLValueWriter;

import java.util.Date;

/**
 * Makes the tags of the common value types.
 */
public class XMLTagFactory
{
	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private XMLTagFactory()
	{
	}

	public static XMLTag createStringTag( final String name )
	{
		return new XMLStringTag( name );
	}

	public static XMLTag createBooleanTag( final String name )
	{
		return new XMLBooleanTag( name );
	}

	/**
	 * A value equal to the default is not written.
	 */
	public static XMLTag createBooleanTag( final String name, final boolean defaultValue )
	{
		return new XMLBooleanTag( name, defaultValue );
	}

	public static XMLTag createIntegerTag( final String name )
	{
		return new XMLIntegerTag( name );
	}

	public static XMLTag createLongTag( final String name )
	{
		return new XMLTag( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				// Trimming lets padded text such as " 42 " parse to 42L; text that is not a number
				// makes Long.valueOf throw NumberFormatException.
				final String trimmed = text.trim();
				return trimmed.isEmpty() ? null : Long.valueOf( trimmed );
			}
		}, new XMLValueWriter() );
	}

	public static XMLTag createFloatTag( final String name )
	{
		return new XMLTag( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				// Same rule as the long tag: " 1.5 " gives 1.5f, blank gives null and other text
				// throws NumberFormatException.
				return trimmed.isEmpty() ? null : Float.valueOf( trimmed );
			}
		}, new XMLValueWriter() );
	}

	public static XMLTag createDoubleTag( final String name )
	{
		return new XMLDoubleTag( name );
	}

	/**
	 * A Date, written as its milliseconds.
	 */
	public static XMLTag createDateTag( final String name )
	{
		return new XMLTag( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				// The text is read as milliseconds since 1970 UTC, so "1000" gives the Date one
				// second after that moment.
				return trimmed.isEmpty() ? null : new Date( Long.parseLong( trimmed ) );
			}
		}, new XMLValueWriter()
		{
			protected String format( final Object value )
			{
				// The inverse of the parse above: a Date at 1000 milliseconds is written as
				// "1000". The cast means the value given must be a Date.
				return Long.toString( ( (Date) value ).getTime() );
			}
		} );
	}

	public static XMLTag createEnumTag( final String name, final Class<?> enumClass )
	{
		return new XMLEnumTag( name, enumClass );
	}

	public static XMLTag createPaintTag( final String name )
	{
		return new XMLPaintTag( name );
	}

	public static XMLTag createObjectTag( final String name, final Class<?> type, final boolean global )
	{
		// The three createObjectTag overloads differ only in how the object's type is given (a
		// class, a factory or a registry); each passes the global flag on unchanged.
		return XMLObjectTag.createObjectTag( name, type, global );
	}

	public static XMLTag createObjectTag( final String name, final IFactory<?> factory, final boolean global )
	{
		return XMLObjectTag.createObjectTag( name, factory, global );
	}

	public static XMLTag createObjectTag( final String name, final IFactoryRegistry<?> registry, final boolean global )
	{
		return XMLObjectTag.createObjectTag( name, registry, global );
	}

	/**
	 * A List of the list class, each item written through the item tag.
	 */
	public static XMLTag createListTag( final String name, final XMLTag itemTag, final Class<?> listClass )
	{
		return new XMLListTag( name, itemTag, listClass );
	}

	/**
	 * A Set of the set class, each item written through the item tag.
	 */
	public static XMLTag createSetTag( final String name, final XMLTag itemTag, final Class<?> setClass )
	{
		// Sets reuse the list tag class, with the set class passed where a list class would go.
		return new XMLListTag( name, itemTag, setClass );
	}

	/**
	 * @param valueTag null for values of any registered type
	 */
	public static XMLTag createMapTag( final String name, final XMLTag keyTag, final XMLTag valueTag, final Class<?> mapClass )
	{
		return new XMLMapTag( name, keyTag, valueTag, mapClass );
	}
}
