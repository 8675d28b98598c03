package com.dornelix.general.core.api.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for XMLable objects: subclasses add their tags to the list from super and pass tags they do
 * not know on to super, which rejects them.
 */
public abstract class AbstractXMLable implements IXMLable
{
	/**
	 * A new, modifiable list each call.
	 */
	public List<XMLTag> getXMLTags()
	{
		return new ArrayList<XMLTag>();
	}

	public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
	{
		throw new InvalidTagException( this, tag );
	}

	public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
	{
		throw new InvalidTagException( this, tag );
	}
}
