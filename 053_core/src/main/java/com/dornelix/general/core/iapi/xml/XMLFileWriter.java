package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

import java.io.Writer;

/**
 * Writes XML files that XMLFileReader reads. The output is flushed, not closed; a failure to write
 * is thrown as an XMLException.
 */
public class XMLFileWriter extends XMLWriter
{
	public static void writeFile( final Object object, final Writer output, final XMLTag tag )
	{
		final XMLFileWriter writer = new XMLFileWriter();
		writer.write( object, output, tag );
	}

	/**
	 * Writes the object as the root element of the name.
	 */
	public static void writeFile( final Object object, final Writer output, final String name )
	{
		writeFile( object, output, name, null );
	}

	/**
	 * Writes the object as an element of the name inside the context elements, outermost first.
	 */
	public static void writeFile( final Object object, final Writer output, final String name, final String[] contextTags )
	{
		final XMLFileWriter writer = new XMLFileWriter();
		writer.contextTags = contextTags;
		writer.write( object, output, XMLObjectTag.createObjectTag( name, object.getClass(), true ) );
	}
}
