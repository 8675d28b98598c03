package com.dornelix.general.core.iapi.data;

/**
 * Comma separated values with double quotes as qualifiers.
 */
public class CSVFieldParser extends DelimitedFieldParser
{
	public CSVFieldParser()
	{
		this( true );
	}

	public CSVFieldParser( final boolean trim )
	{
		super( ",", '"', false, trim );
	}
}
