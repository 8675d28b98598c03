/*
 * Lets a caller write values into cells: setValues receives a QContext, whose setters each write
 * one coordinate as an engine value, number, string, empty or error and return a boolean.
 */
package com.sytalin.engine.api;

import com.dornelix.general.core.api.region.XCoordinate;

public interface IValueSetter {

	public void setValues(QContext context);

	public static interface QContext {
		public boolean setValue(XCoordinate coordinate, QValue value);

		public boolean setValue(XCoordinate coordinate, double value);

		public boolean setValue(XCoordinate coordinate, String value);

		public boolean setEmpty(XCoordinate coordinate);

		public boolean setErrorValue(XCoordinate coordinate, String message);
	}
}
