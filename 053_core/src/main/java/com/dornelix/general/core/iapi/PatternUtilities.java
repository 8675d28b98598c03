package com.dornelix.general.core.iapi;

import java.util.regex.Pattern;

/**
 * Patterns for the search boxes, and matching that cannot fail.
 */
public final class PatternUtilities
{
	private PatternUtilities()
	{
	}

	/**
	 * A pattern from a glob: '*' stands for any text, '?' for any one character, the rest is
	 * literal. It must match the whole text.
	 */
	public static Pattern compileGlob( final String glob, final int flags )
	{
		final StringBuilder regex = new StringBuilder();
		final StringBuilder literal = new StringBuilder();
		for( final char c : glob.toCharArray() )
		{
			if( c == '*' || c == '?' )
			{
				if( literal.length() > 0 )
					regex.append( Pattern.quote( literal.toString() ) );
				literal.setLength( 0 );
				regex.append( c == '*' ? ".*" : "." );
			}
			else
				literal.append( c );
		}
		if( literal.length() > 0 )
			regex.append( Pattern.quote( literal.toString() ) );
		return Pattern.compile( regex.toString(), flags | Pattern.DOTALL );
	}

	/**
	 * Matches any text that contains the search text, ignoring case; '*' and '?' in it are
	 * wildcards.
	 */
	public static Pattern patternForSearchText( final String searchText )
	{
		return compileGlob( "*" + searchText + "*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
	}

	/**
	 * Whether the whole text matches; false for null text, and when the pattern is too costly to
	 * match.
	 */
	public static boolean safePatternMatching( final Pattern pattern, final String text )
	{
		if( text == null )
			return false;
		try
		{
			return pattern.matcher( text ).matches();
		}
		catch( final StackOverflowError e )
		{
			return false;
		}
	}

	public static boolean safePatternMatching( final String regex, final String text )
	{
		return safePatternMatching( Pattern.compile( regex, Pattern.DOTALL ), text );
	}
}
