package com.sytalin.engine.api;

import com.sytalin.engine.internal.value.ValueListFactory;

import java.util.List;

/**
 * An indexed list of QValue that also carries its own two flags. The older accessors
 * (getValue, addValue, insertValue, setValue) are the List operations under their first names.
 */
public interface QValueList extends List<QValue> {

	final static QValueListFactory cFactory = QValueListFactory.cInstance;

	/**
	 * A shared empty list taken from ValueListFactory.
	 */
	public static final QValueList cEmptyValueList = ValueListFactory.cEmptyValueList;

	public int size();

	/**
	 * Capacity is tracked separately from size.
	 */
	public int getCapacity();

	public boolean isSingleton();

	public QValue getSafeFirstValue();

	public QValue getFirstValue();

	public default QValue getValue(int index)
	{
		return get(index);
	}

	public default void insertValue(QValue value, int index)
	{
		add(index, value);
	}

	/**
	 * The cell is scratch space that a range list may fill instead of allocating; the value
	 * returned is the one to use.
	 */
	public default QValue getValue(int index, QCell sourceValue)
	{
		return get(index);
	}

	public default void addValue(QValue value)
	{
		add(value);
	}

	public default void setValue(QValue value, int index)
	{
		set(index, value);
	}

	public void clear();

	public boolean getFlag1();

	public boolean getFlag2();

	public void setFlag1(boolean flag);

	public void setFlag2(boolean flag);

	/**
	 * Returns the index of the source that contributed the value at the given index.
	 */
	public int getSourceIndex(int index);

}
