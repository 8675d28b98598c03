/*
 * Property editor whose widget holds the property value itself. Both directions of the delegate
 * mapping return the value unchanged, apart from a cast.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.widgets.IWidget;

public abstract class AbstractValueBasedPropertyEditor<T> extends AbstractPropertyEditor<T, T>{

	protected AbstractValueBasedPropertyEditor() {
		super();
	}

	protected AbstractValueBasedPropertyEditor(IWidget<T> widget) {
		super(widget);
	}

	@Override
	protected T getValueFromDelegate(T delegate) {
		return delegate;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected T getDelegateForValue(Object value) {
		return (T)ObjectUtilities.cast(value);
	}
	
}
