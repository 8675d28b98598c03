package com.dornelix.general.core.iapi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Splitting, joining and wording of strings.
 */
public final class StringUtilities
{
	/**
	 * Decides which names are free, for {@link StringUtilities#nextLegalName}.
	 */
	public interface NameLegalizer
	{
		public boolean isLegalName( String candidate );
	}

	/**
	 * The word before the last item of a {@link StringUtilities#prettifyList} list.
	 */
	public enum ListLinkingWord
	{
		none, and, or
	}

	private StringUtilities()
	{
	}

	public static boolean isNullorEmpty( final String string )
	{
		return string == null || string.length() == 0;
	}

	/**
	 * False when either is null.
	 */
	public static boolean startsWithIgnoreCase( final String string, final String prefix )
	{
		return string != null && prefix != null && string.regionMatches( true, 0, prefix, 0, prefix.length() );
	}

	public static ArrayList<String> parse( final String string, final char separator )
	{
		return parse( string, String.valueOf( separator ), (char) 0 );
	}

	public static ArrayList<String> parse( final String string, final String separator )
	{
		return parse( string, separator, (char) 0 );
	}

	public static ArrayList<String> parse( final String string, final char separator, final char quote )
	{
		return parse( string, String.valueOf( separator ), quote );
	}

	/**
	 * Splits at each separator that is not between quote characters (the quotes stay in the
	 * parts). Null or empty input gives no parts; consecutive or trailing separators give empty
	 * parts: "a,,b," gives "a", "", "b", "".
	 */
	public static ArrayList<String> parse( final String string, final String separator, final char quote )
	{
		final ArrayList<String> parts = new ArrayList<String>();
		if( isNullorEmpty( string ) )
			return parts;
		boolean quoted = false;
		int start = 0;
		for( int i = 0; i < string.length(); i++ )
		{
			if( quote != 0 && string.charAt( i ) == quote )
				quoted = !quoted;
			else if( !quoted && string.startsWith( separator, i ) )
			{
				parts.add( string.substring( start, i ) );
				i += separator.length() - 1;
				start = i + 1;
			}
		}
		parts.add( string.substring( start ) );
		return parts;
	}

	/**
	 * The items' texts with the separator between them.
	 */
	public static String join( final Collection<?> items, final String separator )
	{
		final StringBuilder builder = new StringBuilder();
		for( final Iterator<?> iterator = items.iterator(); iterator.hasNext(); )
		{
			builder.append( iterator.next() );
			if( iterator.hasNext() )
				builder.append( separator );
		}
		return builder.toString();
	}

	/**
	 * Each item in double quotes, separated by commas: "a", "b".
	 */
	public static String quotedItems( final Collection<String> items )
	{
		final List<String> quoted = new ArrayList<String>();
		for( final String item : items )
			quoted.add( quote( item ) );
		return join( quoted, ", " );
	}

	/**
	 * "a, b or c" for ListLinkingWord.or, "a, b, c" for none.
	 */
	public static String prettifyList( final List<?> items, final ListLinkingWord word )
	{
		if( word == ListLinkingWord.none || items.size() < 2 )
			return join( items, ", " );
		return join( items.subList( 0, items.size() - 1 ), ", " ) + " " + word.name() + " " + items.get( items.size() - 1 );
	}

	/**
	 * An HTML tool tip: the heading, then one value a line.
	 */
	public static String getToolTipForList( final List<String> values, final String heading )
	{
		final StringBuilder builder = new StringBuilder( "<html>" ).append( HTMLUtilities.HTMLEncode( heading ) );
		for( final String value : values )
			builder.append( "<br>" ).append( HTMLUtilities.HTMLEncode( value ) );
		return builder.append( "</html>" ).toString();
	}

	public static String quote( final String string )
	{
		return '"' + string + '"';
	}

	/**
	 * Puts the escape character before each quote and escape character: escape("a\"b", '"', '\\')
	 * gives a\"b with the backslash.
	 */
	public static String escape( final String string, final char quote, final char escape )
	{
		final StringBuilder builder = new StringBuilder( string.length() + 8 );
		for( int i = 0; i < string.length(); i++ )
		{
			final char c = string.charAt( i );
			if( c == quote || c == escape )
				builder.append( escape );
			builder.append( c );
		}
		return builder.toString();
	}

	public static String capitalize( final String string )
	{
		return isNullorEmpty( string ) ? string : Character.toUpperCase( string.charAt( 0 ) ) + string.substring( 1 );
	}

	/**
	 * The English plural of a noun: "Category" gives "Categories", "Box" "Boxes", "Year" "Years".
	 */
	public static String pluralize( final String noun )
	{
		if( isNullorEmpty( noun ) )
			return noun;
		final String lower = noun.toLowerCase();
		if( lower.endsWith( "y" ) && noun.length() > 1 && "aeiou".indexOf( lower.charAt( lower.length() - 2 ) ) < 0 )
			return noun.substring( 0, noun.length() - 1 ) + "ies";
		if( lower.endsWith( "s" ) || lower.endsWith( "x" ) || lower.endsWith( "z" ) || lower.endsWith( "ch" ) || lower.endsWith( "sh" ) )
			return noun + "es";
		return noun + "s";
	}

	/**
	 * Whether "an" rather than "a" goes before the word.
	 */
	public static boolean startsWithAVowelSound( final String word )
	{
		return !isNullorEmpty( word ) && "aeiou".indexOf( Character.toLowerCase( word.charAt( 0 ) ) ) >= 0;
	}

	/**
	 * Words from an identifier: "lineColor" gives "Line Color", "URLPath" "URL Path".
	 */
	public static String getHumanReadableLabel( final String identifier )
	{
		final StringBuilder builder = new StringBuilder();
		for( int i = 0; i < identifier.length(); i++ )
		{
			final char c = identifier.charAt( i );
			if( c == '_' || c == '-' )
			{
				builder.append( ' ' );
				continue;
			}
			if( i > 0 && Character.isUpperCase( c ) )
			{
				final char before = identifier.charAt( i - 1 );
				final boolean wordEnds = Character.isLowerCase( before ) || Character.isDigit( before )
					|| ( Character.isUpperCase( before ) && i + 1 < identifier.length() && Character.isLowerCase( identifier.charAt( i + 1 ) ) );
				if( wordEnds )
					builder.append( ' ' );
			}
			builder.append( i == 0 ? Character.toUpperCase( c ) : c );
		}
		return builder.toString();
	}

	/**
	 * A valid XML name from any text: other characters become '-', and a name that cannot start
	 * with its first character gets a leading '_'.
	 */
	public static String makeXMLTagName( final String name )
	{
		final StringBuilder builder = new StringBuilder( name.length() + 1 );
		for( int i = 0; i < name.length(); i++ )
		{
			final char c = name.charAt( i );
			builder.append( Character.isLetterOrDigit( c ) || c == '_' || c == '-' || c == '.' ? c : '-' );
		}
		if( builder.length() == 0 || !( Character.isLetter( builder.charAt( 0 ) ) || builder.charAt( 0 ) == '_' ) )
			builder.insert( 0, '_' );
		return builder.toString();
	}

	/**
	 * At most length characters, the last three "..." when cut.
	 */
	public static String truncate( final String string, final int length )
	{
		if( string == null || string.length() <= length )
			return string;
		return string.substring( 0, Math.max( 0, length - 3 ) ) + "...";
	}

	/**
	 * At most the given number of lines, a last line "..." when cut.
	 */
	public static String truncateLines( final String string, final int lines )
	{
		if( string == null )
			return null;
		int end = -1;
		for( int i = 0; i < lines; i++ )
		{
			end = string.indexOf( '\n', end + 1 );
			if( end < 0 )
				return string;
		}
		return end == string.length() - 1 ? string : string.substring( 0, end + 1 ) + "...";
	}

	/**
	 * Breaks the text at spaces into lines of at most width characters (longer words are cut),
	 * keeping at most maxLines lines.
	 */
	public static String wordWrap( final String text, final int width, final int maxLines )
	{
		final StringBuilder out = new StringBuilder();
		for( final String paragraph : text.split( "\n", -1 ) )
		{
			String rest = paragraph;
			do
			{
				int cut = rest.length();
				if( cut > width )
				{
					cut = rest.lastIndexOf( ' ', width );
					if( cut <= 0 )
						cut = width;
				}
				out.append( rest, 0, cut ).append( '\n' );
				rest = rest.substring( cut ).trim();
			}
			while( rest.length() > 0 );
		}
		out.setLength( out.length() - 1 );
		return truncateLines( out.toString(), maxLines );
	}

	/**
	 * The first free name among "root 1", "root 2", ...
	 */
	public static String firstLegalName( final String root, final NameLegalizer legalizer )
	{
		return numberedName( root, 1, legalizer );
	}

	/**
	 * A free name made from the name: the name itself when rootMayBeUsed and it is free, else the
	 * name numbered on from its own number ("Chart 2" gives "Chart 3", "Chart" gives "Chart 2").
	 */
	public static String nextLegalName( final String name, final boolean rootMayBeUsed, final NameLegalizer legalizer )
	{
		if( rootMayBeUsed && legalizer.isLegalName( name ) )
			return name;
		int digits = name.length();
		while( digits > 0 && Character.isDigit( name.charAt( digits - 1 ) ) )
			digits--;
		if( digits < name.length() && digits > 0 && name.charAt( digits - 1 ) == ' ' && name.length() - digits < 9 )
			return numberedName( name.substring( 0, digits - 1 ), Integer.parseInt( name.substring( digits ) ) + 1, legalizer );
		return numberedName( name, 2, legalizer );
	}

	private static String numberedName( final String root, final int first, final NameLegalizer legalizer )
	{
		for( int number = first;; number++ )
		{
			final String candidate = root + ' ' + number;
			if( legalizer.isLegalName( candidate ) )
				return candidate;
		}
	}

	/**
	 * Re-indents generated Java code by its braces, one tab a level.
	 */
	public static String format( final String code )
	{
		final StringBuilder out = new StringBuilder( code.length() + code.length() / 4 );
		int depth = 0;
		for( final String raw : code.split( "\n" ) )
		{
			final String line = raw.trim();
			if( line.startsWith( "}" ) )
				depth = Math.max( 0, depth - 1 );
			for( int i = 0; i < depth && line.length() > 0; i++ )
				out.append( '\t' );
			out.append( line ).append( '\n' );
			for( final char c : line.toCharArray() )
				depth += c == '{' ? 1 : c == '}' ? -1 : 0;
			if( line.startsWith( "}" ) )
				depth++;
			depth = Math.max( 0, depth );
		}
		return out.toString();
	}
}
