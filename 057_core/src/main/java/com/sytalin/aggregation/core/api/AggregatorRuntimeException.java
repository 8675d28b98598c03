package com.sytalin.aggregation.core.api;

/**
 * An aggregated data source could not read its structure or data.
 */
public class AggregatorRuntimeException extends RuntimeException
{
	public AggregatorRuntimeException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
