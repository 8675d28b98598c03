package com.dornelix.general.core.iapi.security;

/**
 * A named security context; subclasses pick the slices of the input with copyOf.
 */
public abstract class AbstractSecurityContext implements ISecurityContext
{
	private final String name;

	protected AbstractSecurityContext( final String name )
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * length bytes of input from offset on, going on from the start of input when its end is
	 * reached.
	 */
	protected static byte[] copyOf( final byte[] input, final int offset, final int length )
	{
		if( input == null || input.length == 0 )
			throw new IllegalArgumentException( "No key material" );
		final byte[] result = new byte[length];
		for( int i = 0; i < length; i++ )
			result[i] = input[( offset + i ) % input.length];
		return result;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
