package com.dornelix.general.core.iapi.data;

/**
 * Tab separated values with double quotes as qualifiers.
 */
public class TabDelimitedFieldParser extends DelimitedFieldParser
{
	public TabDelimitedFieldParser()
	{
		super( "\t", '"', false, false );
	}
}
