package com.sytalin.publisher.core.iapi;

import java.io.IOException;

/**
 * The server answered a request with a redirect, which is not followed: the user may take the new
 * location as the publisher URL instead.
 */
public class PublishRedirectException extends IOException
{
	private final int status;
	private final String location;

	/**
	 * @param location the base URL of the redirect's target
	 */
	public PublishRedirectException( final int status, final String location, final String message )
	{
		super( message );
		this.status = status;
		this.location = location;
	}

	public int getStatus()
	{
		return status;
	}

	public String getLocation()
	{
		return location;
	}
}
