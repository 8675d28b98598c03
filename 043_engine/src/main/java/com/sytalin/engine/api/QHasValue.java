/*
 * Property-object view of something with a value, also exposed as the value property. getValue
 * here may throw MultipleValueException; Single redeclares it without that exception, Mutable adds
 * setting a value, and SingleMutable combines the two.
 */
package com.sytalin.engine.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

public interface QHasValue extends IPropertyObject {

	public static XProperty<QHasValue, QValue> value = XProperty.cFactory.create(QHasValue.class,
			"value", QValue.class);

	public QValue getValue() throws MultipleValueException;

	public interface Single extends QHasValue {
		public QValue getValue();
	}

	public interface Mutable extends QHasValue, IPropertyObject.Mutable {

		public boolean canSetValue();

		public void setValue(QValue value);

	}

	/** A shortcut to union Single and Mutable */
	public interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable {}

}
