/*
 * Holds a name and a value of any type, both fixed when built.
 */
package com.dornelix.general.core.api.collection;

public class NameValuePair
{
	private final String name;
	private final Object value;

	public NameValuePair( final String name, final Object value )
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// Nulls print as null; ("size", 3) gives size=3.
		return name + "=" + value;
	}
}
