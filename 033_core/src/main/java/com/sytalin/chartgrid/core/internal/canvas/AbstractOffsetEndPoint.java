/*
 * Adds to the cell-anchored end point a pixel offset and an axis, both supplied by subclasses. The
 * offset is saved and restored as one more integer XML tag through the abstract getOffset and
 * setOffset, after the row and column tags of the base class.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.List;

abstract public class AbstractOffsetEndPoint extends AbstractChartLineEndPoint {

	public
	AbstractOffsetEndPoint()
	{
		super();
	}

	
	public
	AbstractOffsetEndPoint(
	int					row,
	int					column)
	{
		super(row,column);
		
		return;
	}

	
	abstract protected int
	getOffset();
	
	
	/**
	 * setXMLTagValue calls this only with a non-null value read from XML.
	 */
	abstract protected void
	setOffset(
	int					pixels);
	
	
	abstract protected QChartGridAxis
	getAxis();
	
	
	private static final XMLTag sOffsetTag = new XMLIntegerTag("offset");
	
	
	@Override
	public List<XMLTag>
	getXMLTags()
	{
		final List<XMLTag>									tags;

		
		tags = super.getXMLTags();
		
		tags.add(sOffsetTag);
		
		return(tags);
	}
	
	
	@Override
	public Object
	getXMLTagValue(
	XMLTag							tag)
	{
		if (tag==sOffsetTag)
		{
			// Saves whatever the subclass reports at the time, so the offset needs no field in
			// this class.
			return(this.getOffset());
		}	
	
		return(super.getXMLTagValue(tag));
	}

	
	@Override
	public void
	setXMLTagValue(
	XMLTag							tag,
	Object							value)
	{
		if (tag==sOffsetTag)
		{
			if (value!=null)
			{
				this.setOffset((Integer) value);
			}
		}
		else
		{
			super.setXMLTagValue(tag,value);
		}
	}
	
	
	@Override
	public AbstractOffsetEndPoint
	clone()
	{
		// The base clone runs its own begin and end pair nested inside this one.
		XCloneContext.cInstance.begin();
			try
			{
				AbstractOffsetEndPoint
				clone;
				
				clone
				=
				(AbstractOffsetEndPoint) XCloneContext.cInstance.clone(this,(AbstractOffsetEndPoint) super.clone());
				
				return(clone);
			}
			finally
			{
				XCloneContext.cInstance.end();
			}
	}    	

}
