/*
 * Context action that opens a new preferences panel for the IHasPreferences found in the action
 * context. The action is enabled only when the context can supply that interface.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.preferences.IHasPreferences;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class PreferencesAction extends AbstractContextAction
{

	public PreferencesAction()
	{
	}

	@Override
	public void performAction(IActionContext context, XActionEvent evt) {
		
		IHasPreferences root = context.getInterface(IHasPreferences.class);
		
		// A fresh PreferencesPanel is built on every invocation, with the context's preferences
		// root.
		new PreferencesPanel().run(root);
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		if(context.getInterface(IHasPreferences.class) != null)
			return true;
		return false;
	}

	public boolean runSynchronously() {
		return true;
	}
}
