package com.dornelix.general.core.api;

public class OperationFailedException extends RuntimeException
{
	private String title;

	public OperationFailedException()
	{
	}

	public OperationFailedException( final String message )
	{
		super( message );
	}

	public OperationFailedException( final Throwable cause )
	{
		super( cause );
	}

	/**
	 * The title heads the dialog that tells the user; the message is the dialog's text.
	 */
	public OperationFailedException( final String message, final String title )
	{
		super( message );
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public OperationFailedException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
