package com.dornelix.general.core.api;

/**
 * A Cloneable whose clone() is public and throws no checked exception.
 */
public interface SubxPublicCloneable extends Cloneable
{
	public Object clone();
}
