/*
 * Unchecked base exception for the column store; its three constructors only pass a message, a
 * cause or both to RuntimeException.
 */
package com.dornelix.columnstore.api;

public class ColumnStoreException extends RuntimeException
{

	public ColumnStoreException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ColumnStoreException(String message)
	{
		super(message);
	}

	public ColumnStoreException(Throwable cause)
	{
		super(cause);
	}

}
