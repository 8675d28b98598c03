package com.dornelix.general.core.iapi;

import java.text.MessageFormat;

/**
 * Formats patterns written for MessageFormat ("{0} of {1}", quotes as in MessageFormat: '{' is a
 * literal brace, '' a single quote), but prints each argument with String.valueOf, so numbers come
 * out without locale grouping ("1200", not "1,200") and can be used in layout constraints. An
 * element with a format type ("{0,number,#.##}") makes the whole pattern go through MessageFormat.
 * A missing argument leaves its "{n}" in place.
 */
public final class Printf
{
	private Printf()
	{
	}

	public static String format( final String pattern, final Object... args )
	{
		final StringBuilder out = new StringBuilder( pattern.length() + 16 );
		boolean quoted = false;
		for( int i = 0; i < pattern.length(); i++ )
		{
			final char c = pattern.charAt( i );
			if( c == '\'' )
			{
				if( i + 1 < pattern.length() && pattern.charAt( i + 1 ) == '\'' )
				{
					out.append( '\'' );
					i++;
				}
				else
					quoted = !quoted;
			}
			else if( c == '{' && !quoted )
			{
				final int end = pattern.indexOf( '}', i );
				if( end < 0 )
					throw new IllegalArgumentException( "Unmatched braces in the pattern: " + pattern );
				final String element = pattern.substring( i + 1, end ).trim();
				if( element.indexOf( ',' ) >= 0 )
					return new MessageFormat( pattern ).format( args );
				final int index = Integer.parseInt( element );
				if( args != null && index < args.length )
					out.append( String.valueOf( args[ index ] ) );
				else
					out.append( '{' ).append( element ).append( '}' );
				i = end;
			}
			else
				out.append( c );
		}
		return out.toString();
	}
}
