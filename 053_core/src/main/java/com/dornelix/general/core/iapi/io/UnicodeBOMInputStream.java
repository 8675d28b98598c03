package com.dornelix.general.core.iapi.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Detects a Unicode byte order mark at the start of a stream and, when asked, skips it so a reader
 * does not see it as a character.
 */
public class UnicodeBOMInputStream extends InputStream
{
	/** The byte order marks, longest first so UTF-32 LE is not taken for UTF-16 LE. */
	public enum BOM
	{
		UTF_32LE( "UTF-32LE", 0xFF, 0xFE, 0x00, 0x00 ),
		UTF_32BE( "UTF-32BE", 0x00, 0x00, 0xFE, 0xFF ),
		UTF_8( "UTF-8", 0xEF, 0xBB, 0xBF ),
		UTF_16LE( "UTF-16LE", 0xFF, 0xFE ),
		UTF_16BE( "UTF-16BE", 0xFE, 0xFF ),
		NONE( null );

		private final String charsetName;
		private final byte[] bytes;

		BOM( final String charsetName, final int... bytes )
		{
			this.charsetName = charsetName;
			this.bytes = new byte[bytes.length];
			for( int i = 0; i < bytes.length; i++ )
				this.bytes[i] = (byte) bytes[i];
		}
	}

	private final PushbackInputStream in;
	private final BOM bom;

	/**
	 * Reads the mark, if any, from in. With skip the mark is not returned by read; otherwise the
	 * stream reads from its very first byte.
	 */
	public UnicodeBOMInputStream( final InputStream in, final boolean skip ) throws IOException
	{
		this.in = new PushbackInputStream( in, 4 );
		final byte[] head = new byte[4];
		int n = 0;
		for( int r; n < 4 && ( r = this.in.read( head, n, 4 - n ) ) > 0; )
			n += r;
		BOM found = BOM.NONE;
		for( final BOM candidate : BOM.values() )
			if( candidate != BOM.NONE && n >= candidate.bytes.length && Arrays.equals( Arrays.copyOf( head, candidate.bytes.length ), candidate.bytes ) )
			{
				found = candidate;
				break;
			}
		this.bom = found;
		final int keep = skip ? found.bytes.length : 0;
		if( n > keep )
			this.in.unread( head, keep, n - keep );
	}

	public BOM getBOM()
	{
		return bom;
	}

	/** The charset a mark stands for, or null for none. */
	public static Charset getCharsetForBOM( final BOM bom )
	{
		if( bom == null || bom.charsetName == null )
			return null;
		if( bom == BOM.UTF_8 )
			return StandardCharsets.UTF_8;
		return Charset.isSupported( bom.charsetName ) ? Charset.forName( bom.charsetName ) : null;
	}

	@Override
	public int read() throws IOException
	{
		return in.read();
	}

	@Override
	public int read( final byte[] buffer, final int offset, final int length ) throws IOException
	{
		return in.read( buffer, offset, length );
	}

	@Override
	public long skip( final long count ) throws IOException
	{
		return in.skip( count );
	}

	@Override
	public int available() throws IOException
	{
		return in.available();
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
