/*
 * Creates a new scripted action for the add-script flow. Its name is the first legal name built
 * from the default action name root, checked against the manager.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.sytalin.scripting.ui.iapi.AbstractAddScriptAction;
import com.dornelix.general.core.iapi.util.StringUtilities;

public class AddScriptedActionAction extends AbstractAddScriptAction
{
	@Override
	protected QScript createScript(QScriptManager manager)
	{
		return QScriptedAction.cFactory.create(StringUtilities.firstLegalName(QScriptedAction.cDefaultNameRoot, manager));
	}
}
