/*
 * Routes a selection action to the context's ICanSelect interface: the action is enabled only when
 * the context provides one and the subclass's target check agrees, and performing it with no
 * target does nothing. Subclasses override the two target overloads; the base performAction throws
 * a RuntimeException, so an action without an override fails when run.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractSelectionAction
extends AbstractContextAction {
	
	protected ICanSelect getTarget(IActionContext context) {
		return context.getInterface(ICanSelect.class);
	}
	
	@Override
	protected boolean isEnabled(IActionContext context) {
		ICanSelect target = getTarget(context);
		if (target != null && isEnabled(target)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean isEnabled(ICanSelect target) {
		return true;
	}

	public void performAction(IActionContext context, XActionEvent event) {
		ICanSelect target = getTarget(context);
		if (target != null) {
			performAction(target);
		}
	}
	
	public void performAction(ICanSelect target) {
		throw new RuntimeException("Action not implemented."); //$NON-NLS-1$
	}

}
