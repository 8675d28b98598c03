package com.dornelix.general.core.iapi.logging;

import com.dornelix.general.core.iapi.Printf;

import java.util.logging.LogRecord;

/**
 * A named logger over java.util.logging. Messages are patterns in the style of {@link Printf}; a
 * Throwable given as the last argument is logged with the record.
 */
public final class Logger
{
	public static Logger getLogger( final String name )
	{
		return new Logger( java.util.logging.Logger.getLogger( name ) );
	}

	private final java.util.logging.Logger logger;

	private Logger( final java.util.logging.Logger logger )
	{
		this.logger = logger;
	}

	public String getName()
	{
		return logger.getName();
	}

	public boolean isLoggable( final Level level )
	{
		return logger.isLoggable( level.toJavaLevel() );
	}

	public void log( final Level level, final String message, final Object... args )
	{
		if( !isLoggable( level ) )
			return;

		final LogRecord record = new LogRecord( level.toJavaLevel(), args.length == 0 ? message : Printf.format( message, args ) );
		record.setLoggerName( logger.getName() );
		if( args.length > 0 && args[ args.length - 1 ] instanceof Throwable )
			record.setThrown( (Throwable) args[ args.length - 1 ] );
		logger.log( record );
	}

	@Override
	public String toString()
	{
		return "Logger[" + getName() + "]";
	}
}
