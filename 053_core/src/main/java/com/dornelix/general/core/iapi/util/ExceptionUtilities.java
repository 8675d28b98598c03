package com.dornelix.general.core.iapi.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

public final class ExceptionUtilities
{
	private ExceptionUtilities()
	{
	}

	/**
	 * The last throwable of the cause chain.
	 */
	public static Throwable getRootCause( final Throwable throwable )
	{
		Throwable root = throwable;
		while( root.getCause() != null && root.getCause() != root )
			root = root.getCause();
		return root;
	}

	/**
	 * The throwable without the wrappers that only carry a cause (from reflection and executors).
	 */
	public static Throwable getCause( final Throwable throwable )
	{
		Throwable cause = throwable;
		while( ( cause instanceof InvocationTargetException || cause instanceof ExecutionException || cause instanceof UndeclaredThrowableException ) && cause.getCause() != null )
			cause = cause.getCause();
		return cause;
	}

	/**
	 * The first throwable of the cause chain (the throwable itself included) of the type, or null.
	 */
	@SuppressWarnings( "unchecked" )
	public static <T extends Throwable> T getCauseOfType( final Throwable throwable, final Class<T> type )
	{
		for( Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause() )
			if( type.isInstance( t ) )
				return (T) t;
		return null;
	}

	/**
	 * The throwable as an unchecked exception to throw: runtime exceptions as they are, errors
	 * thrown at once, others wrapped.
	 */
	public static RuntimeException asRuntime( final Throwable throwable )
	{
		if( throwable instanceof RuntimeException )
			return (RuntimeException) throwable;
		if( throwable instanceof Error )
			throw (Error) throwable;
		return new RuntimeException( throwable );
	}

	public static String getStackTrace( final Throwable throwable )
	{
		final StringWriter writer = new StringWriter();
		throwable.printStackTrace( new PrintWriter( writer ) );
		return writer.toString();
	}
}
