package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.io.File;
import java.util.Map;

/**
 * Opens a new Document from the configured template file.
 * The action is named after the template file, without its extension.
 */
public class ApplicationOpenFromTemplateAction
	extends AbstractAppAction
{
	public static final String cFile = "TemplateFile";
	
	private File templateFile;
	
	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		app.openDocument(templateFile, true);
	}
	
	@Override
	public void setup(XAction action, Map<String, Object> settings)
	throws ConfigurationException
	{
		super.setup(action, settings);
		// The TemplateFile setting is required and must be a File: a missing one fails with
		// NullPointerException on the next line, and another type fails the cast.
		templateFile = (File)settings.get(cFile);
		String name = templateFile.getName();
		// The last extension is cut off: "Budget.tpl" gives "Budget" and "a.b.tpl" gives "a.b". A
		// name with no dot stays whole, and ".tpl" gives an empty name.
		int dot = name.lastIndexOf('.');
		if (dot >= 0)
			name = name.substring(0,dot);
		action.setName(name);
	}
}
