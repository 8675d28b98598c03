/*
 * Converts between Java Double and engine QValue numbers: reading returns the value's number, and
 * writing creates a number value through the internal value factory.
 */
package com.sytalin.engine.internal.converter;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.iapi.converter.AbstractConverter;

public class DoubleToValueConverter extends AbstractConverter<Double, QValue> {
	@Override
	public Double convertFrom(QValue to) {
		return to.getNumberValue();
	}

	@Override
	public QValue convertTo(Double from) {
		return QInternalValueFactory.cInstance.createNumberValue(from);
	}
}
