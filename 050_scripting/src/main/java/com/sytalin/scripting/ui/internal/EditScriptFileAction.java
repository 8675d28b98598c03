/*
 * Opens a new script file editor window whenever the action is performed.
 */
package com.sytalin.scripting.ui.internal;

import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class EditScriptFileAction extends AbstractScriptsAction
{
	@Override
	public void performAction(IActionContext actioncontext, XActionEvent event)
	{
		new ScriptFileEditor().setVisible(true);
	}
}
