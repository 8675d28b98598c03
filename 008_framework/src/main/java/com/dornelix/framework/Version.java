package com.dornelix.framework;

/**
 * A version of the form major[.minor[.incremental]][-qualifier], e.g. "2.1.3-beta".
 */
public class Version implements Comparable<Version>
{
	/**
	 * Parses "1", "1.2", "1.2.3" and any of them followed by "-qualifier". A bare qualifier such
	 * as "UNKNOWN" is not a version. Null or blank text gives null; other text that is no version
	 * throws IllegalArgumentException.
	 */
	public static Version parse( final String string )
	{
		if( string == null || string.trim().length() == 0 )
			return null;

		String numbers = string.trim();
		String qualifier = "";
		final int dash = numbers.indexOf( '-' );
		if( dash >= 0 )
		{
			qualifier = numbers.substring( dash + 1 );
			numbers = numbers.substring( 0, dash );
		}

		final String[] parts = numbers.split( "\\.", -1 );
		if( parts.length > 3 )
			throw new IllegalArgumentException( "Not a version: " + string );

		final int[] values = new int[3];
		try
		{
			for( int ct = 0; ct < parts.length; ct++ )
				values[ct] = Integer.parseInt( parts[ct].trim() );
		}
		catch( final NumberFormatException e )
		{
			throw new IllegalArgumentException( "Not a version: " + string, e );
		}

		return new Version( values[0], values[1], values[2], qualifier );
	}

	private final int major;
	private final int minor;
	private final int incremental;
	private final String qualifier;

	public Version( final int major, final int minor, final int incremental, final String qualifier )
	{
		this.major = major;
		this.minor = minor;
		this.incremental = incremental;
		this.qualifier = qualifier == null ? "" : qualifier;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	public int getIncremental()
	{
		return incremental;
	}

	public String getQualifier()
	{
		return qualifier;
	}

	/**
	 * Numbers compare first; with equal numbers a version without qualifier is newer than one
	 * with, and qualifiers compare as text.
	 */
	public int compareTo( final Version other )
	{
		if( major != other.major )
			return major < other.major ? -1 : 1;
		if( minor != other.minor )
			return minor < other.minor ? -1 : 1;
		if( incremental != other.incremental )
			return incremental < other.incremental ? -1 : 1;
		if( qualifier.isEmpty() != other.qualifier.isEmpty() )
			return qualifier.isEmpty() ? 1 : -1;
		return qualifier.compareTo( other.qualifier );
	}

	@Override
	public boolean equals( final Object obj )
	{
		return obj instanceof Version && compareTo( (Version) obj ) == 0;
	}

	@Override
	public int hashCode()
	{
		return ( ( major * 31 + minor ) * 31 + incremental ) * 31 + qualifier.hashCode();
	}

	@Override
	public String toString()
	{
		final String numbers = major + "." + minor + "." + incremental;
		return qualifier.length() == 0 ? numbers : numbers + "-" + qualifier;
	}
}
