package com.dornelix.general.core.api;

/**
 * How a dialog or question was answered, with the value it produced.
 */
public class ReturnState
{
	public enum State
	{
		OK, Cancel, Yes, No
	}

	public State result;
	public Object value;

	public ReturnState( final State result, final Object value )
	{
		this.result = result;
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
