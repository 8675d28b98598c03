/*
 * Toggles row-header visibility on a projection target: the checked state comes from
 * isRowHeaderVisible, enabling follows canSetRowHeaderVisible, and setting passes the value
 * straight to setRowHeaderVisible.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;

public class ShowRowHeaderAction extends AbstractPartialProjectionAction {

	@Override
	protected boolean getBooleanValue(QHasProjectionProperties target) {
		try {
			return target.isRowHeaderVisible();
		} catch (MultipleValueException e) {
			return false;
		}
	}

	@Override
	protected boolean isEnabled(QHasProjectionProperties target) {
		return target.canSetRowHeaderVisible();
	}

	@Override
	protected void setBooleanValue(QHasProjectionProperties target, boolean value) {
		target.setRowHeaderVisible(value);
	}

}
