/*
 * Writes an int[] as comma separated integers. reset stores the array, and hasContent is false for
 * null or empty arrays. writeContent expects a non-null array.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XXMLWriter;

/**
 * Writes an int[] as comma separated integers; an empty array has no content.
 */
public class XMLIntegerArrayWriter extends XMLDataWriter
{
	private int[] values;

	public void reset( final Object value )
	{
		values = (int[]) value;
	}

	public Object getValue()
	{
		return values;
	}

	public boolean hasContent()
	{
		return values != null && values.length > 0;
	}

	public void writeContent( final XXMLWriter writer )
	{
		for( int ct = 0; ct < values.length; ct++ )
		{
			// A comma goes before every item but the first: {3,-1,7} gives "3,-1,7".
			if( ct > 0 )
				writer.writeEscapedString( "," );
			writer.write( values[ct] );
		}
	}
}
