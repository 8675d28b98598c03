package com.dornelix.general.core.iapi;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

/**
 * Typed reads of system properties, with defaults.
 */
public final class SystemPropertyUtilities
{
	private SystemPropertyUtilities()
	{
	}

	public static String getProperty( final String name )
	{
		return AccessController.doPrivileged( Priv.getSystemProperty( name ) );
	}

	public static String getProperty( final String name, final String defaultValue )
	{
		return AccessController.doPrivileged( Priv.getSystemProperty( name, defaultValue ) );
	}

	/**
	 * "true" (any case) is true, any other value false; the default when the property is unset.
	 */
	public static boolean getBooleanProperty( final String name, final boolean defaultValue )
	{
		final String value = AccessController.doPrivileged( Priv.getSystemProperty( name ) );
		return value == null ? defaultValue : Boolean.parseBoolean( value.trim() );
	}

	/**
	 * The default also when the value is not an integer.
	 */
	public static int getIntProperty( final String name, final int defaultValue )
	{
		final String value = AccessController.doPrivileged( Priv.getSystemProperty( name ) );
		if( value != null )
		{
			try
			{
				return Integer.parseInt( value.trim() );
			}
			catch( final NumberFormatException e )
			{
				SoftException.raise( SystemPropertyUtilities.class, "System property {0} is not an integer: {1}", name, value );
			}
		}
		return defaultValue;
	}

	public static int getSystemProperty( final String name, final int defaultValue )
	{
		return getIntProperty( name, defaultValue );
	}

	/**
	 * Whether the program runs under automated tests (-Dtest.automated=true), where no dialog may
	 * wait for an answer.
	 */
	public static boolean isAutomatedTestRun()
	{
		return getBooleanProperty( "test.automated", false );
	}
}
