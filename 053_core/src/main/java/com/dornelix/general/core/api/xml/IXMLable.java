package com.dornelix.general.core.api.xml;

import java.util.List;

/**
 * An object saved as XML: it lists its tags, gives each tag's value when written and takes it back
 * when read. Tags are matched by identity.
 */
public interface IXMLable
{
	public List<XMLTag> getXMLTags();

	public Object getXMLTagValue( XMLTag tag ) throws InvalidTagException;

	public void setXMLTagValue( XMLTag tag, Object value ) throws InvalidTagException;
}
