package com.dornelix.general.core.iapi.xml;

/**
 * A failure while reading or writing XML.
 */
public class XMLException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public XMLException( final String message )
	{
		super( message );
	}

	public XMLException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
