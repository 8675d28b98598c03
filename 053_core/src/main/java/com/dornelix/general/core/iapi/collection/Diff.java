package com.dornelix.general.core.iapi.collection;

import java.util.ArrayList;

/**
 * A run of elements that two lists have in common, or that the new list inserts or deletes; see
 * CollectionUtilities.calculateDeltas.
 */
public class Diff<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	public enum Type
	{
		Equal, Insert, Delete
	}

	private final Type type;

	public Diff( final Type type )
	{
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}
}
