package com.dornelix.general.core.iapi;

/**
 * Shows values as text; by default their toString(), "" for null.
 */
public class SimpleFormat<T>
{
	public String format( final T value )
	{
		return value == null ? "" : value.toString();
	}
}
