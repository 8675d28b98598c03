/*
 * Action that unlinks the script library found in the action context from its URL.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptLibrary;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class UnlinkFromURLAction extends AbstractScriptsAction {
	
	@Override
	public void performAction(IActionContext context, XActionEvent e) {
		QScriptLibrary repository = context.getInterface(QScriptLibrary.class);
		repository.unlinkFromURL();
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		// The action is enabled only when the inherited check passes and the context holds a
		// library that is linked to a URL.
		boolean parentState = super.isEnabled(context);
		if (parentState) {
			QScriptLibrary repository = context.getInterface(QScriptLibrary.class);
			return (repository != null && repository.isLinkedToURL());
		} else {
			return parentState;
		}
	}

}
