/*
 * Supplies the read, enable and write hooks that bind the show-input-cells property of a full
 * projection target to a boolean action.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasFullProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;

public class ViewShowInputCellsAction extends AbstractProjectionAction {

	@Override
	protected boolean getBooleanValue(QHasFullProjectionProperties target) {
		try {
			return target.isShowingInputCells();
		} catch (MultipleValueException e) {
			return false;
		}
	}

	@Override
	protected boolean isEnabled(QHasFullProjectionProperties target) {
		return target.canSetShowingInputCells();
	}

	@Override
	protected void setBooleanValue(QHasFullProjectionProperties target, boolean value) {
		target.setShowingInputCells(value);
	}

}
