/*
 * Stores the two options of a matrix data sink, the append-on-update flag and the
 * use-first-column-names flag, so they can be saved as XML and applied again later. configureFrom
 * copies the flags from a live sink, applyTo writes them back onto a sink, and the XML tag methods
 * read or set the same two fields under the "matrix-data-sink" factory name.
 */
package com.sytalin.datalink.core.iapi.sink.matrix;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;
import com.sytalin.datalink.core.iapi.QMatrix2DDataSink;
import com.sytalin.datalink.core.iapi.sink.AbstractXMLableSink;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;

import java.util.List;

public class Matrix2DDataSinkSaver extends AbstractXMLableSink 
{

	/**
	 * Filled by configureFrom or setXMLTagValue and written to the sink by applyTo.
	 */
	private boolean appendDataOnUpdate;
	private boolean useFirstColumnNames;

	@Override
	public void configureFrom(ITwoDimensionalDataSink dataSink) 
	{
		// The sink passed in must be a Matrix2DDataSink, or the cast throws ClassCastException.
		Matrix2DDataSink sink = (Matrix2DDataSink)dataSink;
		
		appendDataOnUpdate = sink.isAppendDataOnUpdate();
		useFirstColumnNames = sink.getUseFirstColumnNames();
	}

	@Override
	public String getFactoryName() 
	{
		return "matrix-data-sink";
	}

	@Override
	public void applyTo(ITwoDimensionalDataSink dataSink) 
	{
		QMatrix2DDataSink sink = (QMatrix2DDataSink)dataSink;
		
		sink.setAppendDataOnUpdate( appendDataOnUpdate );
		sink.setUseFirstColumnNames( useFirstColumnNames );
	}
	
	/**
	 * Tags are matched by reference in getXMLTagValue and setXMLTagValue, so only these shared
	 * static instances are recognised as this class's tags.
	 */
	private static XMLTag sUseFirstColumnNamesTag = XMLTagFactory.createBooleanTag("use-first-column-names");
	private static XMLTag sAppendDataTag = XMLTagFactory.createBooleanTag("append-data");
	
	@Override
	public List<XMLTag> getXMLTags() 
	{
		// Builds on the list from the superclass, which must accept additions, so inherited tags
		// come first and this class's two tags follow.
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sUseFirstColumnNamesTag);
		tags.add(sAppendDataTag);
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException 
	{
		if (tag == sUseFirstColumnNamesTag)
			return useFirstColumnNames;
		if (tag == sAppendDataTag)
			return appendDataOnUpdate;
		// Any other tag is passed to the superclass, which decides what to return or throw.
		return super.getXMLTagValue(tag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException 
	{
		if (tag == sUseFirstColumnNamesTag)
			useFirstColumnNames = (Boolean)value;
		else if (tag == sAppendDataTag)
			appendDataOnUpdate = (Boolean)value;
		else
			super.setXMLTagValue(tag, value);
	}
	
	@Override
	public Matrix2DDataSinkSaver clone()
	{
		return (Matrix2DDataSinkSaver) super.clone();
	}
}
