/*
 * Property editor whose widget holds factories rather than values. The edited value is created by
 * the selected factory, and an incoming value is mapped back to the first offered factory that
 * reports having created it.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.ui.api.widgets.IWidget;

public abstract class AbstractFactoryBasedPropertyEditor<T, F extends IFactory<T>> extends AbstractPropertyEditor<T, F> {

	public AbstractFactoryBasedPropertyEditor() {
		super();
	}

	public AbstractFactoryBasedPropertyEditor(IWidget<F> widget) {
		super(widget);
	}

	protected T getValueFromDelegate(F value) {
		if (value != null) {
			return value.create();
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	protected F getDelegateForValue(Object value) {
		if (value != null) {
			// find the factory which created value
			for (F option : widget.getInspectorAction().getCurrentOptions()) {
				if (option.created(value)) {
					return option;
				}
			}
		}
		return null;
	}

}
