package com.dornelix.jdbc.core.internal.query.parser;

/**
 * Text that cannot be cut into tokens, such as an unclosed quote or a character SQL does not use.
 */
public class TokenMgrError extends Error
{
	private static final long serialVersionUID = 1L;

	public TokenMgrError( final String message )
	{
		super( message );
	}
}
