/*
 * A tag that reads and writes double arrays as comma-separated numbers.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

/**
 * A double[] value, written as comma separated numbers.
 */
public class XMLDoubleArrayTag extends XMLTag
{
	/**
	 * @param writeIfEmpty whether an empty or null array is still written
	 */
	public XMLDoubleArrayTag( final String name, final boolean writeIfEmpty )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				// Blank text reads as null, not as an empty array, so an empty array written
				// because of writeIfEmpty comes back as null.
				if( trimmed.isEmpty() )
					return null;
				final String[] parts = trimmed.split( "," );
				final double[] values = new double[parts.length];
				for( int ct = 0; ct < parts.length; ct++ )
					values[ct] = Double.parseDouble( parts[ct].trim() );
				return values;
			}
		}, new XMLValueWriter()
		{
			public boolean hasContent()
			{
				// No content for a null or zero-length array; writeIfEmpty then decides whether
				// the element still appears.
				return value != null && ( (double[]) value ).length > 0;
			}

			public void writeContent( final XXMLWriter writer )
			{
				final double[] values = (double[]) value;
				for( int ct = 0; ct < values.length; ct++ )
				{
					// A comma goes before every value but the first, so three values are written
					// with two commas.
					if( ct > 0 )
						writer.writeEscapedString( "," );
					writer.write( values[ct] );
				}
			}
		} );
		this.writeIfEmpty = writeIfEmpty;
	}
}
