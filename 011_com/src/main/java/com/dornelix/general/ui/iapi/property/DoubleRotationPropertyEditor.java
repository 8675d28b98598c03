/*
 * Edits a plain double through a rotation spinner: the stored Number goes to the spinner unchanged
 * and comes back as a Double.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.ui.iapi.widgets.RotationSpinner;

public class DoubleRotationPropertyEditor extends AbstractPropertyEditor<Double, Number> {

	public DoubleRotationPropertyEditor() {
		super(new RotationSpinner(false));
	}

	protected Number getDelegateForValue(Object value) {
		return (Number) value;
	}

	protected Double getValueFromDelegate(Number delegate) {
		return delegate.doubleValue();
	}


}
