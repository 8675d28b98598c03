package com.sytalin.chart2d.ui.internal;

import org.jfree.util.AbstractObjectList;

/**
 * A typed wrapper over AbstractObjectList that stores and returns Integer only.
 */
public class IntegerList extends AbstractObjectList
{

	/**
	 * Constructs a new list, that is initially empty.
	 */
	public IntegerList()
	{
	}

	/**
	 * @param size The initial (and minimum) size of the list.
	 * @param increment The amount to increment in size when required.
	 */
	public IntegerList(int size, int increment)
	{
		super(size, increment);
	}

	/**
	 * @param size The initial (and minimum) size of the list.
	 */
	public IntegerList(int size)
	{
		super(size);
	}

	/**
	 * @param index The index of the item to replace (zero-based).
	 * @param obj Replaces the item at index in this list.
	 */
	public void set(int index, Integer obj)
	{
		super.set(index, obj);
	}

	/**
	 * Returns the element at the specified index.
	 *
	 * @param index zero-based index of the element to get.
	 */
	public Integer get(int index)
	{
		// Slots that were never set come back as null, so unboxing the result without a check can
		// throw.
		return (Integer)super.get(index);
	}

}
