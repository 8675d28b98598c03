/*
 * Inserts a new script library directly after the library the user has selected, or after the
 * library that holds the selected script. If neither is found, the manager's default placement is
 * used.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class AddLibraryAction extends AbstractScriptsAction
{
	@Override
	public void performAction(IActionContext actioncontext, XActionEvent event)
	{
		QScriptLibrary selectedLibrary = actioncontext.getInterface(QScriptLibrary.class);
		int index = -1;
		QScriptManager manager = getScriptManager(actioncontext);
		if (selectedLibrary == null)
		{
			QScript script = actioncontext.getInterface(QScript.class);
			if (script != null)
				selectedLibrary = manager.getLibraryForScript(script);
		}
		// The new library goes just after the selected one. For example, a library at position 2
		// gives an index of 3. A library that is not in the list gives indexOf -1, so the index
		// becomes 0.
		if (selectedLibrary != null)
			index = manager.getAllLibraries().indexOf(selectedLibrary)+1;
		// An index of -1 can only remain when no library was found at all.
		if (index == -1)
			manager.createAndRegisterNewLibrary();
		else
			manager.createAndRegisterNewLibrary(index);
	}
}
