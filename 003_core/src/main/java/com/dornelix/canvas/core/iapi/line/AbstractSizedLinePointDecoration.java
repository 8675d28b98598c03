/*
 * Gives a decoration a discrete size. Width is the size's value plus twice the owning line's
 * thickness, and height is the width times an aspect ratio that the subclass supplies. Equality
 * and hashing use only the exact class and the name id. deriveDecoration produces a detached copy
 * with a different size. The size is persisted as one enum tag, added to the base tag list.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.line.IHasDecorationSize;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;

import java.util.List;

public abstract class AbstractSizedLinePointDecoration
	extends AbstractLinePointDecoration
	implements IHasDecorationSize
{
	protected DecorationSize size = DecorationSize.Small;

	public AbstractSizedLinePointDecoration()
	{
		// Building the transform here lets getBase work before setPoint or setRotation has ever
		// been called.
		setTransform();
	}

	protected void updateDimensions()
	{
		// With no line, the thickness is taken as 1. For example, a size value of 10 and a
		// thickness of 2 give a width of 14. An aspect ratio of 0.5 then gives a height of 7, and
		// the int cast truncates any fraction.
		int thickness = getLine() != null ? getLine().getLineThickness() : 1;
		width = size.getSize() + 2 * thickness;
		height = (int) (width * getAspectRatio());
	}

	/**
	 * @return aspect ratio
	 */
	protected abstract double getAspectRatio();

	public DecorationSize getSize()
	{
		return size;
	}

	public int hashCode()
	{
		// id must be set before hashing or comparing, because a null id throws a
		// NullPointerException here and in equals.
		return id.hashCode();
	}

	public boolean equals(Object other)
	{
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		else {
			if (id.equals(((AbstractSizedLinePointDecoration) other).id)) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Call <code>clone()</code> in the implementing class.
	 */
	public AbstractSizedLinePointDecoration clone()
	{
		return (AbstractSizedLinePointDecoration) super.clone();
	}

	public AbstractSizedLinePointDecoration deriveDecoration(DecorationSize size)
	{
		AbstractSizedLinePointDecoration clone = clone();
		// The clone comes back with its tip and rotation reset, and the copied size is then
		// overwritten.
		clone.size = size;
		return clone;
	}

	//Persistence support
	private static final XMLTag cSizeTag = new XMLEnumTag("size",DecorationSize.class);
	public List<XMLTag> getXMLTags() {
       List<XMLTag> tags = super.getXMLTags();
       tags.add(cSizeTag);
       return tags;
    }

	public Object getXMLTagValue(XMLTag tag) {
	    // Tags are compared by identity, which works because cSizeTag is a single static instance.
	    if (tag == cSizeTag) {
	    	return size;
	    } else {
	    	return super.getXMLTagValue(tag);
	    }
    }

	public void setXMLTagValue(XMLTag tag, Object value) {
	    if (tag == cSizeTag) {
	    	size = (DecorationSize) value;
	    } else {
	    	super.setXMLTagValue(tag,value);
	    }
    }


}
