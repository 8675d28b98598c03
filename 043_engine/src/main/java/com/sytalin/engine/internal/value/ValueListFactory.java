/*
 * Builds value lists of several shapes: a shared empty list, single-value lists, multi-value
 * lists, one-element error lists, sorted views, legacy-date wrappers and copies. Most helpers are
 * static, and instance() lazily hands out one factory for the interface methods. Every list it
 * takes in must really be a ValueList, since each method casts to that class.
 */
package com.sytalin.engine.internal.value;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.Comparator;
import java.util.List;

public class ValueListFactory implements QValueListFactory
{
	/**
	 * Both constants are separate empty lists, so a reference comparison can tell the optional
	 * marker apart from the ordinary empty list.
	 */
	public static final ValueList cEmptyValueList = new EmptyValueList();
	public static final ValueList NULL_OPTIONAL_VALUE_LIST = new EmptyValueList();
	
	private static ValueListFactory INSTANCE = null;

	public static ValueListFactory instance()
	{
		if (INSTANCE == null) {
			INSTANCE = new ValueListFactory();
		}
		return INSTANCE;
	}
	
	/**
	 * Users should use the instance() method to get an instance.
	 *
	 */
	private ValueListFactory()
	{
	}
	
	public static SingletonValueList singleton(QValue value) {
		return new SingletonValueList((Value)value);
	}

	/**
	 * Every element of values must be a Value.
	 */
	@SuppressWarnings("unchecked")
	public static MultipleValueList create(List<? extends QValue> values) {
		return new MultipleValueList((List<Value>)ObjectUtilities.cast(values));
	}

	public static ValueList error(String string)
	{
		return singleton(ValueFactory.instance().createErrorValue(string));
	}

	/**
	 * A size of 0 returns the shared empty list, 1 returns a singleton holding null, and any other
	 * size goes to MultipleValueList.
	 */
	public ValueList createValueList(int size)
	{
		if (size == 0) {
			return createEmptyValueList();
		} else if (size == 1) {
			return createSingletonValueList(null);
		} else {
			return createMultipleValueList(size);
		}
	}

	public ValueList createEmptyValueList()
	{
		return cEmptyValueList;
	}

	public static ValueList createStringValueList(String value)
	{
		return singleton(ValueFactory.instance().createStringValue(value));
	}

	/**
	 * Sorts the list in place when it allows sorting, otherwise returns a sorted view of it.
	 */
	public static ValueList sorted(QValueList list, Comparator<QValue> comparator)
	{
		ValueList vl = (ValueList)list;
		// Here the caller's list itself is reordered and returned.
		if (vl.canSort()) {
			vl.sort(comparator);
			return vl;
		} else {
			return new SortedMappedValueList(vl, comparator);
		}
	}

	public ValueList createSingletonValueList(QValue value)
	{
		return singleton(value);
	}

	public ValueList createMultipleValueList(int size)
	{
		return new MultipleValueList(size);
	}

	/**
	 * Passes 5 to createMultipleValueList(int), which never takes the empty or singleton paths.
	 */
	public ValueList createMultipleValueList()
	{
		return createMultipleValueList(5);
	}

	public ValueList createErrorValue(String error)
	{
		return error(error);
	}

	/**
	 * Wraps sourceList in a {@link LegacyDateValueList}.
	 * @param sourceList the {@link ValueList} to translate
	 * @return a new {@link ValueList} wrapping sourceList.
	 */
	public static ValueList convertToLegacyDates(ValueList sourceList)
	{
		return new LegacyDateValueList(sourceList);
	}

	/**
	 * The copy comes from the list's own duplicate().
	 */
	public ValueList copy(QValueList list)
	{
		return ((ValueList)list).duplicate();
	}
}
