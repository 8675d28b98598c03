/*
 * Toggles hiding of empty rows, empty columns or both on a projection; the choice is fixed by the
 * mode read in setup. The three hooks of the partial projection base delegate to canSetValue,
 * getValue and setValue, and each of these switches on the mode.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

public class ViewToggleHideEmptyRowsAndColumns extends AbstractPartialProjectionAction {

	/**
	 * Assigned in setup; setup must run before any switch below, since switching on a null mode
	 * throws NullPointerException.
	 */
	protected Mode mode;

	public static enum Mode {
		Rows, Columns, Both
	};

	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);

		// The mode setting must be present and its text must match a constant name exactly, for
		// example "Columns". valueOf throws IllegalArgumentException for any other text, such as
		// "columns".
		Object m = settings.get("mode");
		if (m == null) {
			throw new ConfigurationException("Missing property: mode");
		}
		mode = Mode.valueOf(m.toString());
	}

	@Override
	protected boolean getBooleanValue(QHasProjectionProperties target) {
		try {
			// A MultipleValueException from either read in Both mode is reported as false.
			return getValue(target);
		} catch (MultipleValueException e) {
			return false;
		}
	}

	@Override
	protected boolean isEnabled(QHasProjectionProperties target) {
		return canSetValue(target);
	}

	@Override
	protected void setBooleanValue(QHasProjectionProperties target, boolean value) {
		setValue(target, value);
	}

	protected boolean canSetValue(QHasProjectionProperties target) {
		switch (mode) {
		case Rows:
			return target.canSetHideEmptyRows();
		case Columns:
			return target.canSetHideEmptyColumns();
		// Both mode is enabled only when rows and columns can each be set.
		default:
			return target.canSetHideEmptyRows() && target.canSetHideEmptyColumns();
		}
	}

	protected boolean getValue(QHasProjectionProperties target) throws MultipleValueException {
		switch (mode) {
		case Rows:
			return target.isHideEmptyRows();
		case Columns:
			return target.isHideEmptyColumns();
		default:
			// Both mode reads true only when rows and columns are both hidden; for example, rows
			// hidden and columns shown gives false.
			return target.isHideEmptyRows() && target.isHideEmptyColumns();
		}
	}

	protected void setValue(QHasProjectionProperties target, boolean flag) {
		switch (mode) {
		case Rows:
			target.setHideEmptyRows(flag);
			break;
		case Columns:
			target.setHideEmptyColumns(flag);
			break;
		// Both mode writes the same flag to rows and then to columns.
		default:
			target.setHideEmptyRows(flag);
			target.setHideEmptyColumns(flag);
		}
	}
}
