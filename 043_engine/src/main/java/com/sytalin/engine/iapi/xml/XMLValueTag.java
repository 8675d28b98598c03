/*
 * XML tag named by the given key, whose data is read by XMLValueReader and written by
 * XMLValueWriter. Each getter returns a new reader or writer on every call.
 */
package com.sytalin.engine.iapi.xml;

import com.sytalin.engine.internal.general.XMLValueReader;
import com.sytalin.engine.internal.general.XMLValueWriter;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;

public class XMLValueTag extends XMLTag
{
	public XMLValueTag(String key)
	{
		super(key);
	}

	public XMLDataReader getDataReader()
	{
		return new XMLValueReader();
	}

	public XMLDataWriter getDataWriter()
	{
		return new XMLValueWriter();
	}

}
