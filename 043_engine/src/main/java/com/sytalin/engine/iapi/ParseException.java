package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QConditionalExpression;

/**
 * Thrown by the conditional expression parser.
 */
public class ParseException extends QConditionalExpression.ParseException
{
	public ParseException( final String message )
	{
		super( message );
	}
}
