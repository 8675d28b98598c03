/*
 * Edits an Angle through a rotation spinner in degrees. An Angle of 90 degrees becomes 90.0, and
 * the spinner's number is turned back into an Angle from degrees; a null value gives a null
 * delegate.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.ui.iapi.widgets.RotationSpinner;

public class RotationPropertyEditor extends AbstractPropertyEditor<Angle, Number> {

	public RotationPropertyEditor() {
		super(new RotationSpinner(true));
	}

	@Override
	protected Number getDelegateForValue(Object value) {
		if (value == null)
			return null;
		else
			return Double.valueOf(((Angle) value).getDegrees());
	}

	@Override
	protected Angle getValueFromDelegate(Number delegate) {
		return Angle.createFromDegrees(delegate.doubleValue());
	}

}
