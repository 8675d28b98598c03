/*
 * Creates QValueList instances through the single ValueListFactory instance in cInstance: sized,
 * empty, singleton or multiple lists, a list holding an error, and copies of other lists.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.internal.value.ValueListFactory;

public interface QValueListFactory {

	public final static QValueListFactory cInstance = ValueListFactory.instance();

	public QValueList createValueList(int size);

	public QValueList createEmptyValueList();

	public QValueList createSingletonValueList(QValue value);

	public QValueList createMultipleValueList(int size);

	public QValueList createMultipleValueList();

	public QValueList createErrorValue(String error);

	public QValueList copy(QValueList sourceValueList);

}
