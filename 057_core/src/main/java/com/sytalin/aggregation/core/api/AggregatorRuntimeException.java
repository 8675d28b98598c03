package com.sytalin.aggregation.core.api;

/**
 * An aggregated data source could not read its structure or data.
 */
public class AggregatorRuntimeException extends RuntimeException
{
	/**
	 * The exception takes the cause's message.
	 */
	public AggregatorRuntimeException( final Throwable cause )
	{
		super( cause.getLocalizedMessage(), cause );
	}
}
