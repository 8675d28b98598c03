package com.sytalin.engine.internal.formula.parser;

/**
 * Thrown when formula text does not follow the formula language. currentToken is the last piece
 * read correctly, when there is one; the error lies just after it.
 */
public class ParseException extends Exception
{
	public Token currentToken;

	public ParseException()
	{
		super();
	}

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
