package com.dornelix.general.core.iapi.config;

/**
 * A plug-in description or a stored configuration is missing something or cannot be used.
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConfigurationException( final String message )
	{
		super( message );
	}

	public ConfigurationException( final Throwable cause )
	{
		super( cause );
	}

	public ConfigurationException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
