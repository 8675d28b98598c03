package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Restarts the Application in one of the two modes (Modeler
 * or Viewer.)  The desired mode is set in the "runas" setting of 
 * this Action.
 *
 * 
 */
public class AppRestartAsAction
	extends AbstractAppAction
{
	boolean asViewer=false;

	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException
	{
		super.setup(action, settings);
		// Any runas value other than "viewer", including a missing one, restarts as modeler.
		asViewer = "viewer".equals(settings.get("runas"));
	}

	@Override
	public void performAction(Application app, IActionContext ctx)
	{
		if (asViewer)
			app.doRestart(new String[] { "-viewer" });
		else
			app.doRestart(new String[] { "-modeler" });
	}

	@Override
	public void update(XAction action, IActionContext ctx)
	{
		if (Platform.isOSX())
		{
			// restarting in a different mode is not offered on OSX
			action.setEnabled(false);
			// Hidden as well as disabled, so the entry does not appear at all.
			action.setVisible(false);
		}
		else
		{
			super.update(action, ctx);
			// The modeler restart is shown only when the application is licensed; the viewer
			// restart keeps the visibility that super.update gave it.
			if (! asViewer)
				action.setVisible(Application.instance().isLicensed());
		}
	}
}
