package com.dornelix.general.core.iapi.collection;

import java.util.List;

/**
 * A list that copies itself: clone copies the list, deepClone also clones its cloneable elements.
 */
public interface SubxList<T> extends List<T>, Cloneable
{
	public SubxList<T> clone();

	public SubxList<T> deepClone();
}
