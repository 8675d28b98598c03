/*
 * Flips the open state of the model browser selection found in the action context and keeps the
 * action's name in step with that state. performAction inverts isOpen, and isEnabled requires a
 * selection whose open state can be set. update runs the base update first and then sets the
 * label.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ViewToggleVisiblityAction extends AbstractContextAction {

	public void performAction(IActionContext context, XActionEvent event) {
		QModelBrowserUISelection target = context.getInterface(QModelBrowserUISelection.class);
		if (target != null) {
			// Inverts the current state, so an open selection becomes closed and a closed one
			// opens.
			target.setOpen(!target.isOpen());
		}
	}

	protected boolean isEnabled(IActionContext context) {
		QModelBrowserUISelection target = context.getInterface(QModelBrowserUISelection.class);
		return target == null ? false : target.canSetOpen();
	}

	@Override
	public void update(XAction action, IActionContext context) {
		// The base update runs first, so the name set below is the last one written.
		super.update(action, context);
		QModelBrowserUISelection target = context.getInterface(QModelBrowserUISelection.class);

		// No selection gets the same label as a closed one; only an open selection uses the second
		// message key.
		if (target == null) {
			action.setName(Messages.getString("ViewToggleVisiblityAction0")); //$NON-NLS-1$
		} else {
			if (target.isOpen()) {
				action.setName(Messages.getString("ViewToggleVisiblityAction1")); //$NON-NLS-1$
			} else {
				action.setName(Messages.getString("ViewToggleVisiblityAction0")); //$NON-NLS-1$
			}
		}

	}

	public boolean runSynchronously() {
		return true;
	}
}
