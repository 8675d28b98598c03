/*
 * Base view that notifies listeners and has no XML tags. Reading or writing any tag throws, so
 * subclasses that persist state must override all three tag methods.
 */
package com.sytalin.core.api.view;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractView extends AbstractNotifier implements IView
{
	public List<XMLTag> getXMLTags()
	{
		return new ArrayList<XMLTag>();
	}
	
	public Object getXMLTagValue(XMLTag tag)
	{
		throw new InvalidTagException(this, tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		throw new InvalidTagException(this, tag);
	}
	
	/**
	 * Narrows clone's return type; the copy itself comes from the superclass clone.
	 */
	public AbstractView clone()
	{
		return (AbstractView)super.clone();
	}
}
