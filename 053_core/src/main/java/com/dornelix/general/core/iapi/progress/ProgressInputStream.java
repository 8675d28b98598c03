package com.dornelix.general.core.iapi.progress;

import com.dornelix.general.core.api.progress.IProgressManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reports to a progress manager the fraction of a stream read so far. The length is what the
 * stream reports available when it is wrapped, which for a file is its size; an empty or
 * unknown length reports nothing.
 */
public class ProgressInputStream extends FilterInputStream
{
	private final IProgressManager manager;
	private final long length;
	private long read;
	private int reportedPercent = -1;

	public ProgressInputStream( final InputStream in, final IProgressManager manager )
	{
		super( in );
		this.manager = manager;
		this.length = availableOf( in );
	}

	private static long availableOf( final InputStream in )
	{
		try
		{
			return in.available();
		}
		catch( final IOException e )
		{
			return 0;
		}
	}

	@Override
	public int read() throws IOException
	{
		final int b = super.read();
		if( b >= 0 )
			advance( 1 );
		return b;
	}

	@Override
	public int read( final byte[] buffer, final int offset, final int count ) throws IOException
	{
		final int n = super.read( buffer, offset, count );
		if( n > 0 )
			advance( n );
		return n;
	}

	@Override
	public long skip( final long count ) throws IOException
	{
		final long n = super.skip( count );
		if( n > 0 )
			advance( n );
		return n;
	}

	/** Reports each whole percent once, so the manager is not flooded. */
	private void advance( final long count )
	{
		read += count;
		if( manager == null || length <= 0 )
			return;
		final int percent = (int) Math.min( 100, read * 100 / length );
		if( percent != reportedPercent )
		{
			reportedPercent = percent;
			manager.update( percent / 100.0 );
		}
	}
}
