package com.sytalin.app;

import com.sytalin.app.launchpanel.SytalinModelerLaunchPanelFactory;
import com.sytalin.ui.iapi.QInternalLaunchController;
import com.dornelix.framework.IPlugin;

/**
 * The modeler's plug-in: its launch panel replaces the model window's plain one.
 */
public class Plugin extends IPlugin.Adapter
{
	@Override
	public String getId()
	{
		return "com.sytalin.app";
	}

	@Override
	public void start() throws Exception
	{
		QInternalLaunchController.cInstance.setLaunchPanelFactory( new SytalinModelerLaunchPanelFactory() );
	}
}
