package com.dornelix.general.core.iapi.xml;

/**
 * A list of strings, each in an element of the item name, read into an ArrayList.
 */
public class XMLStringArrayTag extends XMLListTag
{
	public XMLStringArrayTag( final String name )
	{
		this( name, cItemName );
	}

	public XMLStringArrayTag( final String name, final String itemName )
	{
		super( name, new XMLStringTag( itemName ) );
	}
}
