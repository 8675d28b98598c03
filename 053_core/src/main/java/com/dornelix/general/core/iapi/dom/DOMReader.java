package com.dornelix.general.core.iapi.dom;

import com.dornelix.general.core.api.xml.XMLDataReader;

import java.util.Hashtable;

/**
 * Reads an element of an unknown class as it is, into a SubxDOMElement tree given to the object
 * that stands for it (the value read).
 */
public class DOMReader extends XMLDataReader
{
	private final String name;
	private final IDOMObject object;
	private SubxDOMElement element;

	/**
	 * @param object the object to give the element read, or null to give the element itself
	 */
	public DOMReader( final String name, final IDOMObject object )
	{
		this.name = name;
		this.object = object;
	}

	@Override
	public void begin( final Hashtable<String, Object> attributes )
	{
		element = new SubxDOMElement( name );
		element.getAttributes().putAll( attributes );
	}

	@Override
	public XMLDataReader beginChildTag( final String childName, final Hashtable<String, Object> attributes )
	{
		return new DOMReader( childName, null );
	}

	@Override
	public void endChildTag( final String childName, final XMLDataReader reader )
	{
		element.getChildNodes().add( (SubxDOMElement) reader.getValue() );
	}

	@Override
	public void append( final char[] characters, final int start, final int length )
	{
		if( element != null )
			element.appendText( characters, start, length );
	}

	@Override
	public void end()
	{
		if( object != null )
		{
			object.setDOM( element );
			element.setReference( object );
		}
	}

	@Override
	public Object getValue()
	{
		return object != null ? object : element;
	}
}
