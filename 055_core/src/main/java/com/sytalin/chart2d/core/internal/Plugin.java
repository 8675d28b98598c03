/*
 * Ties the statistical and box-and-whisker option types to XML tag names in the shared tag
 * registry for as long as the plugin runs: start registers each class under a tag spelled as its
 * fully qualified name, and stop removes both again.
 */
package com.sytalin.chart2d.core.internal;

import com.sytalin.chart2d.core.api.BoxAndWhiskerDataOption;
import com.sytalin.chart2d.core.api.StatisticalChartOption;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;

/**
 * Registers the value types of the 2D chart properties, so charts holding them can be saved.
 */
public class Plugin extends IPlugin.Adapter {
	public static final String PLUGIN_ID = "com.sytalin.chart2d.core"; //$NON-NLS-1$

	@Override
	public void start() throws Exception {
		XXMLTagRegistry.cInstance.register(StatisticalChartOption.class, "com.sytalin.chart2d.core.api.StatisticalChartOption"); //$NON-NLS-1$
		XXMLTagRegistry.cInstance.register(BoxAndWhiskerDataOption.class, "com.sytalin.chart2d.core.api.BoxAndWhiskerDataOption"); //$NON-NLS-1$
	}

	@Override
	public void stop() throws Exception {
		// Removal goes by class alone, so it undoes the class-to-tag pairs made in start without
		// naming the tags again.
		XXMLTagRegistry.cInstance.unregister(StatisticalChartOption.class);
		XXMLTagRegistry.cInstance.unregister(BoxAndWhiskerDataOption.class);
	}

	@Override
	public String getId() {
		return PLUGIN_ID;
	}
}
