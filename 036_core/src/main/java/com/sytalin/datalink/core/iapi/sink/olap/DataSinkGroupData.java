/*
 * Holds one group's name, order text and number format as a value that can be written to and read
 * from XML through three fixed tags. The no-argument constructor leaves every field null until the
 * tags are read.
 */
package com.sytalin.datalink.core.iapi.sink.olap;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public class DataSinkGroupData implements IXMLable
{
	/**
	 * A factory created under the name "DataSinkGroupData" for this class.
	 */
	public static final IFactory<DataSinkGroupData> cFactory = GenericFactory.create("DataSinkGroupData", DataSinkGroupData.class);

	protected String name;
	protected String order;
	protected INumberFormat.Single format;

	public DataSinkGroupData()
	{
	}

	public DataSinkGroupData(String name, String order, INumberFormat.Single format)
	{
		this.name = name;
		this.order = order;
		this.format = format;
	}

	private static final XMLTag sNameTag = new XMLStringTag("name"); //$NON-NLS-1$
	private static final XMLTag sOrderTag = new XMLStringTag("order", false); //$NON-NLS-1$
	private static final XMLTag sFormatTag = XMLObjectTag.createGlobalObjectTag("number-format", INumberFormat.Single.cRegistry); //$NON-NLS-1$

	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		tags.add(sNameTag);
		tags.add(sOrderTag);
		tags.add(sFormatTag);
		return tags;
	}

	/**
	 * Only the three tags declared here are handled; any other tag throws InvalidTagException,
	 * since there is no superclass to defer to.
	 */
	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == sNameTag)
		{
			return name;
		}
		if (tag == sOrderTag)
		{
			return order;
		}
		if (tag == sFormatTag)
		{
			return format;
		}
		throw new InvalidTagException(this, tag);
	}

	/**
	 * Values are cast to the tag's field type, so a value of the wrong type throws
	 * ClassCastException; an unknown tag throws InvalidTagException.
	 */
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == sNameTag)
		{
			name = (String)value;
		}
		else if (tag == sOrderTag)
		{
			order = (String)value;
		}
		else if (tag == sFormatTag)
		{
			format = (INumberFormat.Single)value;
		}
		else
		{
			throw new InvalidTagException(this, tag);
		}
	}
}
