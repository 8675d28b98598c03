package com.sytalin.scripting.core.api;

/**
 * A user name and password that scripts use to sign in to a URL; the model stores them encrypted.
 */
public class Credentials
{
	private final String username;

	private final char[] password;

	public Credentials( final String username, final char[] password )
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public char[] getPassword()
	{
		return password;
	}
}
