/*
 * A widget whose value is a collection, with separate accessors for the chosen values and the
 * values offered.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.widgets.IWidget;

import java.util.Collection;

public interface IMultipleWidget<T> extends IWidget<Collection<T>> {
	Collection<T> getValues();
	void setValues(Collection<T> values);
	void setValueOptions(Collection<? extends T> options);
	Collection<? extends T> getValueOptions();
}
