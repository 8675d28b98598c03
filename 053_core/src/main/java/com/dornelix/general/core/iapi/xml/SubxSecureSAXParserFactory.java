package com.dornelix.general.core.iapi.xml;

import javax.xml.parsers.SAXParserFactory;

/**
 * SAX parser factories for the program's own documents, which have no DOCTYPE: one is refused.
 */
public class SubxSecureSAXParserFactory
{
	public static SAXParserFactory getParserFactory()
	{
		final SAXParserFactory factory = SubxSAXParserFactory.getParserFactory();
		try
		{
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		}
		catch( final Exception e )
		{
			throw new XMLException( "Cannot configure the XML parser", e );
		}
		return factory;
	}
}
