package com.sytalin.scripting.ui.iapi;

import com.sytalin.scripting.core.api.QScript;
import com.sytalin.scripting.core.api.QScriptLibrary;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.sytalin.scripting.ui.internal.AbstractScriptsAction;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Abstract base class for actions that add a script to an
 * editing context for the script.
 */
public abstract class AbstractAddScriptAction extends AbstractScriptsAction 
{
	/** The context attribute that indicates that this is a context menu item. */
	private final static String cContextMenuLookupKey = "contextMenu"; //$NON-NLS-1$

	/** Whether this action appears in a context menu. */
	private boolean isInContextMenu = false;

	/**
	 * Only the exact string "true" under "contextMenu" marks a context menu item. Any other value,
	 * or no entry, leaves the flag false.
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException 
	{
		super.setup(action, settings);
		if (settings.containsKey(cContextMenuLookupKey)) {
			isInContextMenu = settings.get(cContextMenuLookupKey).equals("true"); //$NON-NLS-1$
		}
	}
	
	/**
	 * The subclass builds the script for the context's manager, and the utility then adds it using
	 * the same context.
	 */
	public void performAction(IActionContext context, XActionEvent event) 
	{
		QInternalScriptManager.Utilities.addScript(createScript(getScriptManager(context)), context); 
	}

	/** Creates a script for the given manager. */
	protected abstract QScript createScript(QScriptManager manager);

	@Override
	protected boolean isEnabled(IActionContext context) 
	{
		if (!super.isEnabled(context)) {
			return false;
		}
		
		// As a context menu item, the action is enabled only when the context adapts to a script
		// library to add into.
		if (isInContextMenu) {
			if (context.getInterface(QScriptLibrary.class) != null)
				return true;
			return false;
		}

		// Outside a context menu we are always enabled.
		return true;
	}
}
