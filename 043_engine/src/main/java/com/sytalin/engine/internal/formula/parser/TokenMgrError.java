package com.sytalin.engine.internal.formula.parser;

/**
 * Thrown when formula text holds something that is no token at all, such as an unclosed string.
 */
public class TokenMgrError extends Error
{
	public TokenMgrError( final String message )
	{
		super( message );
	}
}
