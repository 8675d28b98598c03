package com.sytalin.engine.api.permission;

/**
 * A run of count child positions starting at offset: the context of the permissions that add,
 * delete or group child nodes.
 */
public class IntRange
{
	private final int offset;
	private final int count;

	public IntRange( final int offset, final int count )
	{
		this.offset = offset;
		this.count = count;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getCount()
	{
		return count;
	}
}
