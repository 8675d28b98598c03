package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * An enum value, written as the constant's name. With a default, a value equal to it is not
 * written; a name the enum does not have reads as the default.
 */
public class XMLEnumTag extends XMLTag
{
	public XMLEnumTag( final String name, final Class<?> enumClass )
	{
		this( name, enumClass, null );
	}

	private XMLEnumTag( final String name, final Class<?> enumClass, final Enum<?> defaultValue )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				for( final Object constant : enumClass.getEnumConstants() )
					if( ( (Enum<?>) constant ).name().equals( trimmed ) )
						return constant;
				return defaultValue;
			}
		}, new XMLValueWriter( defaultValue )
		{
			protected String format( final Object value )
			{
				return ( (Enum<?>) value ).name();
			}
		} );
	}

	public static XMLTag create( final String name, final Class<?> enumClass )
	{
		return new XMLEnumTag( name, enumClass );
	}

	public static XMLTag create( final String name, final Class<?> enumClass, final Enum<?> defaultValue )
	{
		return new XMLEnumTag( name, enumClass, defaultValue );
	}
}
