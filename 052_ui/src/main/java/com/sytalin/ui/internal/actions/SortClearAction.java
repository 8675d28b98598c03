/*
 * Clears any sort on the target: enabled when canClearSort is true, and performing calls
 * clearSort.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QHasSortableData;

public class SortClearAction extends AbstractSortAction {
	
	@Override
	protected boolean isEnabled(QHasSortableData target) {
		return target.canClearSort();
	}

	@Override
	protected void performAction(QHasSortableData target) {
		target.clearSort();
	}

}
