/*
 * Creates a new scripted function set for the add-script flow. It takes the first legal name from
 * the default root and starts with an empty script body.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedFunctionSet;
import com.sytalin.scripting.ui.iapi.AbstractAddScriptAction;
import com.dornelix.general.core.iapi.util.StringUtilities;

public class AddScriptedFunctionSetAction extends AbstractAddScriptAction
{
	@Override
	protected QScript createScript(QScriptManager manager)
	{
		return QScriptedFunctionSet.Factory.create(StringUtilities.firstLegalName(QScriptedFunctionSet.cDefaultNameRoot, manager), new String());
	}
}
