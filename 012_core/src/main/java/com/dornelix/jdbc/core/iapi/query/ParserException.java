package com.dornelix.jdbc.core.iapi.query;

/**
 * SQL text that the query model cannot read; the parser's exception is the cause.
 */
public class ParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParserException( final Throwable cause )
	{
		super( cause.getMessage(), cause );
	}
}
