/*
 * Sorts the target's data in one configured direction; setup reads the direction from settings,
 * and both isEnabled and performAction pass it to the target.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QHasSortableData;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

public class SortAction extends AbstractSortAction {
	
	/**
	 * When settings lack this key, ascending keeps its default false, and false is what canSort
	 * and sort receive.
	 */
	public static final String cAscending = "ascending";
	/**
	 * Written only in setup, so the enable check and the sort itself always use the same
	 * direction.
	 */
	boolean ascending;

	@SuppressWarnings("nls")
	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);
		if (settings.containsKey(cAscending)) {
			ascending = ObjectUtilities.getBooleanValue(settings.get(cAscending));
		}
	}

	@Override
	protected boolean isEnabled(QHasSortableData target) {
		return target.canSort(ascending);
	}

	@Override
	protected void performAction(QHasSortableData target) {
		target.sort(ascending);
	}

}
