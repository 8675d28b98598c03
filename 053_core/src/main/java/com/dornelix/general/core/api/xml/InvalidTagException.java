package com.dornelix.general.core.api.xml;

/**
 * Thrown by an XMLable object given a tag it does not own.
 */
public class InvalidTagException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public InvalidTagException( final Object owner, final XMLTag tag )
	{
		this( owner, tag == null ? null : tag.getName() );
	}

	public InvalidTagException( final Object owner, final String tagName )
	{
		super( "Invalid tag " + tagName + " for " + ( owner == null ? null : owner.getClass().getName() ) );
	}
}
