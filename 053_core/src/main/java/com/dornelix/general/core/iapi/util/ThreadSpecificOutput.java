package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.operation.IOperation;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Sends what the current thread prints to System.out and System.err to other streams for the
 * length of an operation, while other threads keep printing where they did.
 */
public final class ThreadSpecificOutput
{
	private static final ThreadLocal<PrintStream> sOut = new ThreadLocal<PrintStream>();
	private static final ThreadLocal<PrintStream> sErr = new ThreadLocal<PrintStream>();
	private static boolean sInstalled;

	private ThreadSpecificOutput()
	{
	}

	/**
	 * Performs the operation with this thread's output going to out and its error output to err; a
	 * null stream leaves that output as it is.
	 */
	public static <T> T perform( final IOperation<T> operation, final PrintStream out, final PrintStream err )
	{
		install();
		final PrintStream oldOut = sOut.get();
		final PrintStream oldErr = sErr.get();
		if( out != null )
			sOut.set( out );
		if( err != null )
			sErr.set( err );
		try
		{
			return operation.perform();
		}
		finally
		{
			restore( sOut, oldOut );
			restore( sErr, oldErr );
		}
	}

	private static void restore( final ThreadLocal<PrintStream> local, final PrintStream old )
	{
		if( old == null )
			local.remove();
		else
			local.set( old );
	}

	private static synchronized void install()
	{
		if( sInstalled )
			return;
		sInstalled = true;
		System.setOut( new PrintStream( new Dispatcher( sOut, System.out ), true ) );
		System.setErr( new PrintStream( new Dispatcher( sErr, System.err ), true ) );
	}

	/**
	 * Writes to the thread's own stream if it has one, else to the original.
	 */
	private static final class Dispatcher extends OutputStream
	{
		private final ThreadLocal<PrintStream> local;
		private final PrintStream original;

		Dispatcher( final ThreadLocal<PrintStream> local, final PrintStream original )
		{
			this.local = local;
			this.original = original;
		}

		private PrintStream target()
		{
			final PrintStream stream = local.get();
			return stream != null ? stream : original;
		}

		@Override
		public void write( final int b )
		{
			target().write( b );
		}

		@Override
		public void write( final byte[] bytes, final int offset, final int length )
		{
			target().write( bytes, offset, length );
		}

		@Override
		public void flush()
		{
			target().flush();
		}
	}
}
