package com.dornelix.general.core.iapi.dom;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an element of an unknown class and saves its child elements back unchanged.
 */
public abstract class DOMObject implements IDOMObject, IXMLable, Cloneable
{
	private SubxDOMElement dom;
	private transient Map<XMLTag, SubxDOMElement> tags;

	public SubxDOMElement getDOM()
	{
		return dom;
	}

	public void setDOM( final SubxDOMElement dom )
	{
		this.dom = dom;
		tags = null;
	}

	/**
	 * One tag per child element.
	 */
	public List<XMLTag> getXMLTags()
	{
		tags = new LinkedHashMap<XMLTag, SubxDOMElement>();
		if( dom != null )
		{
			for( final SubxDOMElement child : dom.getChildNodes() )
				tags.put( child.createTag(), child );
		}
		return new ArrayList<XMLTag>( tags.keySet() );
	}

	public Object getXMLTagValue( final XMLTag tag )
	{
		final SubxDOMElement child = tags == null ? null : tags.get( tag );
		if( child == null )
			throw new InvalidTagException( this, tag );
		return child;
	}

	/**
	 * The element is read whole by DOMReader, so no tag is set one by one.
	 */
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		throw new InvalidTagException( this, tag );
	}
}
