package com.dornelix.general.core.iapi.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes on but only flushes on close, so wrapping streams can be closed while the
 * underlying stream stays open for more.
 */
public class NonClosingOutputStream extends FilterOutputStream
{
	public NonClosingOutputStream( final OutputStream out )
	{
		super( out );
	}

	@Override
	public void write( final byte[] buffer, final int offset, final int length ) throws IOException
	{
		out.write( buffer, offset, length );
	}

	@Override
	public void close() throws IOException
	{
		flush();
	}
}
