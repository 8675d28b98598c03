package com.sytalin.engine.api.solver;

/**
 * Thrown when a constraint or objective cannot be written as a linear function of the inputs.
 */
public class NonlinearException extends RuntimeException
{
	public NonlinearException( final String message )
	{
		super( message );
	}
}
