package com.dornelix.general.core.iapi;

import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

/**
 * Reports a problem that the program survives: the message is logged and nothing is thrown, so the
 * caller goes on. The source names the logger: a Class, a logger name, or any object whose class
 * is used. Messages are {@link Printf} patterns; a Throwable given as the last argument is logged
 * with its stack trace. Without a level, problems are logged as severe.
 */
public final class SoftException
{
	private SoftException()
	{
	}

	/**
	 * Reports the error under the class that threw it.
	 */
	public static void raise( final Throwable error )
	{
		final StackTraceElement[] stack = error.getStackTrace();
		raise( stack.length > 0 ? stack[ 0 ].getClassName() : error.getClass(), error );
	}

	public static void raise( final Object source, final Throwable error )
	{
		raise( source, Level.cSevere, error );
	}

	public static void raise( final Object source, final Level level, final Throwable error )
	{
		raise( source, level, String.valueOf( error.getMessage() ), error );
	}

	public static void raise( final Object source, final String message, final Object... args )
	{
		raise( source, Level.cSevere, message, args );
	}

	public static void raise( final Object source, final Level level, final String message, final Object... args )
	{
		final Logger logger = Logger.getLogger( loggerName( source ) );
		if( args.length == 0 )
			logger.log( level, "{0}", message );
		else
			logger.log( level, String.valueOf( message ), args );
	}

	private static String loggerName( final Object source )
	{
		if( source instanceof String )
			return (String) source;
		if( source instanceof Class )
			return ( (Class<?>) source ).getName();
		return source == null ? "" : source.getClass().getName();
	}
}
