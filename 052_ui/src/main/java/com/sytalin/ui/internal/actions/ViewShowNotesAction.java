/*
 * Supplies the read, enable and write hooks that bind the show-notes property of a projection
 * target to a boolean action.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.dornelix.general.core.api.property.MultipleValueException;

public class ViewShowNotesAction extends AbstractPartialProjectionAction {

	@Override
	protected boolean getBooleanValue(QHasProjectionProperties target) {
		try {
			return target.isShowingNotes();
		} catch (MultipleValueException e) {
			return false;
		}
	}

	@Override
	protected boolean isEnabled(QHasProjectionProperties target) {
		return target.canSetShowingNotes();
	}

	@Override
	protected void setBooleanValue(QHasProjectionProperties target, boolean value) {
		target.setShowingNotes(value);
	}

}
