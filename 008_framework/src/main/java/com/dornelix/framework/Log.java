/*
 * A minimal logger that prints to standard output. Each Log holds a threshold level; messages at
 * or above it are formatted with MessageFormat and printed, followed by the stack trace of any
 * Throwable argument. The threshold defaults to error and can be set per class or package through
 * "<name>.level" system properties, which are read when the Log is created. The fixed-arity
 * overloads check the level before building an argument array, then hand off to the varargs
 * methods, which check again in log.
 */
package com.dornelix.framework;

import java.text.MessageFormat;

public class Log
{
	public enum LogLevel 
	{
		/**
		 * Declaration order matters: isLoggable compares ordinals, so debug is the lowest level
		 * and error the highest.
		 */
		debug, info, warning, error;
	}
	
	/**
	 * Tries "<name>.level" and then each shorter dotted prefix. For "com.dornelix.framework.Element"
	 * it tries ".Element.level", then "com.dornelix.framework.level", and so on. The first property
	 * found decides. An invalid value returns null, which means the default level, with no
	 * fallback to a parent.
	 */
	private static LogLevel getLevel( String name )
	{
		while( name != null )
		{
			final String levelName = System.getProperty( name + ".level" );
			if( levelName != null )
			{
				try
				{
					return LogLevel.valueOf( levelName );
				}
				catch( final IllegalArgumentException e )
				{
					System.out.println( "Invalid level: " + levelName + " @ " + name );
					return null;
				}
			}
			
			final int idx = name.lastIndexOf( '.' );
			if( idx >= 0 )
				name = name.substring( 0, idx );
			else
				name = null;
		}
		
		return null;
	}
	
	public static Log of( final Class<?> clazz )
	{
		// The properties are read only here, so a later change to them does not affect this Log.
		return of( clazz, getLevel( clazz.getName() ) );
	}
	
	public static Log of( final Class<?> clazz, final LogLevel level )
	{
		final Log log = new Log( clazz );
		if( level != null )
			log.setLevel( level );
		return log;
	}
	
	private LogLevel level = LogLevel.error;
	
	private Log( final Class<?> clazz )
	{
	}
	
	public void setLevel( final LogLevel level )
	{
		// Null resets the threshold to the error default.
		if( level == null )
			this.level = LogLevel.error;
		else
			this.level = level;
	}
	
	public boolean isLoggable( final LogLevel level )
	{
		if( level == null )
			return false;
		
		// Example: with a warning threshold, warning and error messages pass while debug and info
		// are dropped.
		if( level.ordinal() >= this.level.ordinal() )
			return true;
		
		return false;
	}
	
	public void info( final String s )
	{
		if( shouldInfo() )
			info( s, new Object[0] );
	}
	
	public void info( final String s, final Object arg0 )
	{
		if( shouldInfo() )
			info( s, new Object[] { arg0 } );
	}
	
	public void info( final String s, final Object arg0, final Object arg1 )
	{
		if( shouldInfo() )
			info( s, new Object[] { arg0, arg1 } );
	}
	
	public void info( final String s, final Object arg0, final Object arg1, final Object arg2 )
	{
		if( shouldInfo() )
			info( s, new Object[] { arg0, arg1, arg2 } );
	}
	
	private boolean shouldInfo()
	{
		return isLoggable( LogLevel.info );
	}
	
	/**
	 * When called directly, this skips the pre-check, but log still filters by level.
	 */
	public void info( final String s, final Object... arrayOfObject )
	{
		log( LogLevel.info, s, arrayOfObject );
	}
	
	private void log( final LogLevel level, final String s, final Object... arrayOfObject )
	{
		if( isLoggable( level ) )
		{
			// A single quote in the pattern starts quoted text under MessageFormat, so literal
			// quotes must be doubled.
			System.out.println( MessageFormat.format( s, arrayOfObject ) );
			// Arguments with no placeholder are not printed, but a Throwable among them still has
			// its stack trace printed, as with the repeat-start warning in Framework.
			for( final Object o : arrayOfObject )
			{
				if( o instanceof Throwable )
					((Throwable) o).printStackTrace();
			}
		}
	}
	
	
	public void warn( final String s )
	{
		if( shouldWarn() )
			warn( s, new Object[0] );
	}
	
	public void warn( final String s, final Object arg0 )
	{
		if( shouldWarn() )
			warn( s, new Object[] { arg0 } );
	}
	
	public void warn( final String s, final Object arg0, final Object arg1 )
	{
		if( shouldWarn() )
			warn( s, new Object[] { arg0, arg1 } );
	}
	
	public void warn( final String s, final Object arg0, final Object arg1, final Object arg2 )
	{
		if( shouldWarn() )
			warn( s, new Object[] { arg0, arg1, arg2 } );
	}
	
	private boolean shouldWarn()
	{
		return isLoggable( LogLevel.warning );
	}
	
	public void warn( final String s, final Object... arrayOfObject )
	{
		log( LogLevel.warning, s, arrayOfObject );
	}
	
	public void error( final String s )
	{
		if( shouldError() )
			error( s, new Object[0] );
	}
	
	public void error( final String s, final Object o1 )
	{
		if( shouldError() )
			error( s, new Object[] { o1 } );
	}
	
	public void error( final String s, final Object o1, final Object o2 )
	{
		if( shouldError() )
			error( s, new Object[] { o1, o2 } );
	}
	
	public void error( final String s, final Object o1, final Object o2, final Object o3 )
	{
		if( shouldError() )
			error( s, new Object[] { o1, o2, o3 } );
	}
	
	private boolean shouldError()
	{
		return isLoggable( LogLevel.error );
	}
	
	public void error( final String s, final Object... o )
	{
		log( LogLevel.error, s, o );
	}
	
	public void debug( final String s )
	{
		if( shouldDebug() )
			debug( s, new Object[0] );
	}
	
	public void debug( final String s, final Object o1 )
	{
		if( shouldDebug() )
			debug( s, new Object[] { o1 } );
	}
	
	public void debug( final String s, final Object o1, final Object o2 )
	{
		if( shouldDebug() )
			debug( s, new Object[] { o1, o2 } );
	}
	
	public void debug( final String s, final Object o1, final Object o2, final Object o3 )
	{
		if( shouldDebug() )
			debug( s, new Object[] { o1, o2, o3 } );
	}
	
	private boolean shouldDebug()
	{
		return isLoggable( LogLevel.debug );
	}
	
	public void debug( String s, final Object... o )
	{
		log( LogLevel.debug, s, o );
	}
}
