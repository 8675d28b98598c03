package com.sytalin.publisher.core.iapi;

/**
 * A publishing request failed; the message is meant for the user.
 */
public class PublishException extends RuntimeException
{
	public PublishException( final String message )
	{
		super( message );
	}

	public PublishException( final Throwable cause )
	{
		super( cause );
	}

	public PublishException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
