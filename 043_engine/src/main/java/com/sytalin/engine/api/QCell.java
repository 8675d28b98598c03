/*
 * Declares one cell of a matrix: its value, read as a single value and written through typed
 * setters, plus its location, name, formula, successor and predecessor ranges, anonymous
 * properties and two boolean flags.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.Collection;

public interface QCell extends QHasValue.Single {

	public static IFactory<? extends QCell> cFactory = QInternalCell.cFactory;

	public QMatrix getMatrix();

	public boolean canSetValue();

	public void setValue(QValue value);

	public void setStringValue(String stringValue);

	public void setNumberValue(double numberValue);

	public void setErrorValue(String errorMessage);
	
	public void setEmptyValue();

	public XCoordinate.Mutable getLocation();

	public <T> T getCellProperty(XAnonymousProperty<T> property);

	public <T> void setCellProperty(XAnonymousProperty<T> property, T value);

	public boolean getFlag1();

	public void setFlag1(boolean flag);

	public boolean getFlag2();

	public void setFlag2(boolean flag);

	public String getCellName();

	public boolean isValid();

	public boolean isEmpty();

	public QFormula getFormula();

	public Collection<? extends QMatrixRange> getSuccessors();

	public Collection<? extends QMatrixRange> getPredecessors();

	/**
	 * Each helper tests one bit of a packed properties int: flag 1 is bit 28 (0x10000000) and flag
	 * 2 is bit 27 (0x08000000). For example 0x18000000 has both flags set, while 0x08000000 has
	 * only flag 2.
	 */
	public class Util {

		public static boolean isFlag1Set(int properties) {
			if ((properties & 0x10000000) != 0)
				return true;
			return false;
		}

		public static boolean isFlag2Set(int properties) {
			if ((properties & 0x08000000) != 0)
				return true;
			return false;
		}
	}
}
