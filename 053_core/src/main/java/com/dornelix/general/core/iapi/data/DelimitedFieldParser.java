package com.dornelix.general.core.iapi.data;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Splits one record of delimited text into its fields. A field that starts with the qualifier runs
 * to the matching closing qualifier, may hold delimiters and line breaks (the rest of the record is
 * then read from the LineReader), and writes a literal qualifier doubled. Every line yields at
 * least one field, and a trailing delimiter ends with an empty field unless consecutive delimiters
 * are coalesced.
 */
public class DelimitedFieldParser
{
	private final String delimiters;
	private final char qualifier;
	private final boolean coalesce;
	private final boolean trim;

	private char[] chars;
	private int length;
	private int position;
	private boolean more;
	private LineReader in;

	public DelimitedFieldParser( final String delimiters, final char fieldQualifier, final boolean coalesceConsecutiveDelimiters )
	{
		this( delimiters, fieldQualifier, coalesceConsecutiveDelimiters, false );
	}

	/**
	 * With trim, white space around an unqualified field, or around the qualifiers of a qualified
	 * one, is dropped.
	 */
	protected DelimitedFieldParser( final String delimiters, final char fieldQualifier, final boolean coalesceConsecutiveDelimiters, final boolean trim )
	{
		this.delimiters = delimiters;
		this.qualifier = fieldQualifier;
		this.coalesce = coalesceConsecutiveDelimiters;
		this.trim = trim;
	}

	public boolean isTrim()
	{
		return trim;
	}

	public boolean isDelimiter( final char c )
	{
		return delimiters.indexOf( c ) >= 0;
	}

	/**
	 * Starts a record at line; in supplies the following lines of a qualified field, and may be
	 * null.
	 */
	public void reset( final String line, final LineReader in )
	{
		reset( line.toCharArray(), line.length(), in );
	}

	public void reset( final char[] chars, final int length, final LineReader in )
	{
		this.chars = chars;
		this.length = length;
		this.in = in;
		position = 0;
		more = true;
	}

	public boolean hasNext()
	{
		return more;
	}

	public String next() throws IOException
	{
		if( !more )
			throw new NoSuchElementException();
		final StringBuilder field = new StringBuilder();
		int p = position;
		if( trim )
		{
			while( p < length && Character.isWhitespace( chars[p] ) && !isDelimiter( chars[p] ) )
				p++;
		}
		final boolean qualified = p < length && chars[p] == qualifier;
		if( qualified )
		{
			p++;
			while( true )
			{
				if( p >= length )
				{
					final String line = in == null ? null : in.readLine();
					if( line == null )
						break;
					field.append( '\n' );
					chars = line.toCharArray();
					length = chars.length;
					p = 0;
					continue;
				}
				final char c = chars[p++];
				if( c != qualifier )
					field.append( c );
				else if( p < length && chars[p] == qualifier )
					field.append( chars[p++] );
				else
					break;
			}
		}
		final int start = field.length();
		while( p < length && !isDelimiter( chars[p] ) )
			field.append( chars[p++] );
		if( trim )
		{
			int end = field.length();
			while( end > start && Character.isWhitespace( field.charAt( end - 1 ) ) )
				end--;
			field.setLength( end );
		}
		more = p < length;
		if( more )
		{
			p++;
			if( coalesce )
			{
				while( p < length && isDelimiter( chars[p] ) )
					p++;
				more = p < length;
			}
		}
		position = p;
		return field.toString();
	}
}
