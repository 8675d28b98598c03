/*
 * Routes an edit action to the context's ICanCopyPaste interface: the action is enabled only when
 * the context provides one and the subclass's target check agrees, and performing it with no
 * target does nothing. Subclasses override the two target overloads; the base performAction throws
 * a RuntimeException, so an action without an override fails when run.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractEditAction
extends AbstractContextAction {
	
	protected ICanCopyPaste getTarget(IActionContext context) {
		return context.getInterface(ICanCopyPaste.class);
	}
	
	@Override
	protected boolean isEnabled(IActionContext context) {
		ICanCopyPaste target = getTarget(context);
		if (target != null && isEnabled(target)) {
			return true;
		} else {
			return false;
		}
	}
	
	protected boolean isEnabled(ICanCopyPaste target) {
		return true;
	}

	public void performAction(IActionContext context, XActionEvent event) {
		ICanCopyPaste target = getTarget(context);
		if (target != null) {
			performAction(target);
		}
	}
	
	public void performAction(ICanCopyPaste target) {
		throw new RuntimeException("Action not implemented."); //$NON-NLS-1$
	}

}
