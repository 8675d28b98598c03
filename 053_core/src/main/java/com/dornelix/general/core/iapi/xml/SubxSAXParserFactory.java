/*
 * Builds a new SAX parser factory on each call. It is non-validating and not namespace aware, with
 * secure processing turned on and external general entities, external parameter entities and
 * external DTD loading turned off. If the underlying parser does not recognize or support one of
 * these features, the call fails with an XMLException.
 */
package com.dornelix.general.core.iapi.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * SAX parser factories that never load external entities or DTDs.
 */
public class SubxSAXParserFactory
{
	/**
	 * A new, non-validating and namespace-unaware factory; callers may change its settings.
	 */
	public static SAXParserFactory getParserFactory()
	{
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating( false );
		factory.setNamespaceAware( false );
		try
		{
			factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		}
		catch( final ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e )
		{
			// Fails rather than returning a factory without one of the settings.
			throw new XMLException( "Cannot configure the XML parser", e );
		}
		return factory;
	}
}
