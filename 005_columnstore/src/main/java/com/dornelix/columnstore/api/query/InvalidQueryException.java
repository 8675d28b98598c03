package com.dornelix.columnstore.api.query;

/**
 * Query text that cannot be parsed or names what the table lacks: a syntax error, an unknown
 * column or function, operands of types that cannot be compared or summarized.
 */
public class InvalidQueryException extends Exception
{
	public InvalidQueryException( final String message )
	{
		super( message );
	}

	public InvalidQueryException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
