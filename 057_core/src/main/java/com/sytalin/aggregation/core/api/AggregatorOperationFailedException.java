package com.sytalin.aggregation.core.api;

/**
 * An aggregation could not be carried out for a reason the user can act on; its message is shown
 * as it is.
 */
public class AggregatorOperationFailedException extends RuntimeException
{
	public AggregatorOperationFailedException( final String message )
	{
		super( message );
	}
}
