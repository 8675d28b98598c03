/*
 * Plug-in com.sytalin.chart.ui; start runs the base start, then touches Images so its static icons
 * load.
 */
package com.sytalin.chart.ui.internal;

import com.dornelix.framework.IPlugin;

public class Plugin extends IPlugin.Adapter {
	@Override
	public String getId() {
		return "com.sytalin.chart.ui";
	}

	@Override
    public void start() throws Exception
	{
		super.start();
		
		Images.instance();
	}	
}
