package com.sytalin.engine.api;

import com.sytalin.engine.internal.formula.ValueListFactory;

/**
 * An indexed list of QValue that also carries its own two flags.
 */
public interface QValueList {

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

	public QValue getValue(int index);

	public void insertValue(QValue value, int index);

	public QValue getValue(int index, QCell sourceValue);

	public void addValue(QValue value);

	public void setValue(QValue value, int index);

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
