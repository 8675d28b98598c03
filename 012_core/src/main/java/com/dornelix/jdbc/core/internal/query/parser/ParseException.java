package com.dornelix.jdbc.core.internal.query.parser;

/**
 * SQL text that does not fit the grammar of the query model.
 */
public class ParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The last token read before the error; null when unknown.
	 */
	public Token currentToken;

	public ParseException( final String message )
	{
		super( message );
	}

	public ParseException( final String message, final Token currentToken )
	{
		super( message );
		this.currentToken = currentToken;
	}
}
