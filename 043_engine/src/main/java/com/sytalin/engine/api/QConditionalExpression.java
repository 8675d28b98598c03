package com.sytalin.engine.api;

import com.sytalin.engine.iapi.ConditionalExpression;

/**
 * A condition tested against one value, such as "&gt;= 1 and &lt;= 10" or "is empty".
 */
public interface QConditionalExpression
{
	/**
	 * Stands for a condition text that did not parse; it matches no value.
	 */
	QConditionalExpression INVALID_CONDITION = new QConditionalExpression()
	{
		public boolean evaluate( final QValue value )
		{
			return false;
		}

		public String getOperator()
		{
			return null;
		}
	};

	boolean evaluate( QValue value );

	/**
	 * The comparison ("=", "&lt;" ...), "and", "or" or "not"; null for the "is" tests.
	 */
	String getOperator();

	/**
	 * Thrown for a condition text that is not well formed.
	 */
	class ParseException extends Exception
	{
		public ParseException( final String message )
		{
			super( message );
		}
	}

	class Parser
	{
		private Parser()
		{
		}

		/**
		 * Null for a null text.
		 */
		public static QConditionalExpression parse( final String text ) throws ParseException
		{
			return ConditionalExpression.parse( text );
		}
	}
}
