package com.dornelix.general.core.api.property;

/**
 * Thrown by a getter when the object stands for several objects whose values differ. It carries
 * the first of those values.
 */
public class MultipleValueException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final transient Object firstValue;

	public MultipleValueException( final Object firstValue )
	{
		this( "Multiple values", firstValue );
	}

	public MultipleValueException( final String message, final Object firstValue )
	{
		super( message );
		this.firstValue = firstValue;
	}

	public Object getFirstValue()
	{
		return firstValue;
	}
}
