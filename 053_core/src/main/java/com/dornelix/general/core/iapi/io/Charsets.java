package com.dornelix.general.core.iapi.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The character sets text files are read and written in.
 */
public final class Charsets
{
	public static final Charset UTF_8 = StandardCharsets.UTF_8;
	public static final Charset ASCII = StandardCharsets.US_ASCII;

	/**
	 * Whether plain ASCII is offered as a choice. It is not: ASCII text is UTF-8 text, and reading
	 * it as UTF-8 also copes with files that turn out to hold other characters.
	 */
	public static final boolean SUPPORT_ASCII = false;

	private static final List<Charset> cSupported;

	static
	{
		final List<Charset> list = new ArrayList<Charset>();
		list.add( UTF_8 );
		list.add( StandardCharsets.UTF_16LE );
		list.add( StandardCharsets.UTF_16BE );
		list.add( StandardCharsets.ISO_8859_1 );
		for( final String name : new String[] { "windows-1252", "x-MacRoman" } )
			if( Charset.isSupported( name ) )
				list.add( Charset.forName( name ) );
		if( SUPPORT_ASCII )
			list.add( ASCII );
		cSupported = Collections.unmodifiableList( list );
	}

	private Charsets()
	{
	}

	/** The charsets offered for text files, UTF-8 first; read-only. */
	public static List<Charset> getSupportedCharsets()
	{
		return cSupported;
	}
}
