package com.dornelix.general.core.iapi.dom;

import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element as read: its name, attributes, text and child elements, in document order. It can be
 * written back through its tag.
 */
public class SubxDOMElement
{
	private final String localName;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<SubxDOMElement> children = new ArrayList<SubxDOMElement>();
	// Length of the text read before each child, by child index
	private final List<Integer> textOffsets = new ArrayList<Integer>();
	private StringBuilder text;
	private Object reference;

	public SubxDOMElement( final String localName )
	{
		this.localName = localName;
	}

	public String getLocalName()
	{
		return localName;
	}

	public Map<String, Object> getAttributes()
	{
		return attributes;
	}

	public List<SubxDOMElement> getChildNodes()
	{
		return children;
	}

	public int getChildCount()
	{
		return children.size();
	}

	/**
	 * The text of the element, or null when it has none.
	 */
	public String getNodeValue()
	{
		return text == null ? null : text.toString();
	}

	void appendText( final char[] characters, final int start, final int length )
	{
		if( text == null )
			text = new StringBuilder();
		while( textOffsets.size() < children.size() )
			textOffsets.add( text.length() );
		text.append( characters, start, length );
	}

	/**
	 * An object the element stands for, such as the object read for it; may be null.
	 */
	public Object getReference()
	{
		return reference;
	}

	public void setReference( final Object reference )
	{
		this.reference = reference;
	}

	/**
	 * A tag writing this element back as it was read.
	 */
	public XMLTag createTag()
	{
		return new XMLTag( localName, null, new Writer() );
	}

	@Override
	public String toString()
	{
		return localName + attributes;
	}

	private static final class Writer extends XMLDataWriter
	{
		private SubxDOMElement element;

		@Override
		public void reset( final Object value )
		{
			element = (SubxDOMElement) value;
		}

		@Override
		public Object getValue()
		{
			return element;
		}

		@Override
		public boolean mustWriteAttributes()
		{
			return true;
		}

		@Override
		public Map<String, Object> getAttributes()
		{
			return element.attributes.isEmpty() ? null : element.attributes;
		}

		@Override
		public boolean hasContent()
		{
			return element.text != null || !element.children.isEmpty();
		}

		@Override
		public void writeContent( final XXMLWriter writer )
		{
			final String value = element.text == null ? "" : element.text.toString();
			int start = 0;
			for( int i = 0; i < element.children.size(); i++ )
			{
				final int end = i < element.textOffsets.size() ? element.textOffsets.get( i ) : value.length();
				if( end > start )
					writer.writeEscapedString( value.substring( start, end ) );
				start = Math.max( start, end );
				final SubxDOMElement child = element.children.get( i );
				writer.writeTag( child.createTag(), child );
			}
			if( start < value.length() )
				writer.writeEscapedString( value.substring( start ) );
		}
	}
}
