/*
 * Plugin-referencable factory that supplies the first wizlet pane for a given sink factory.
 */
package com.sytalin.datalink.ui.api;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

public interface DataLinkSinkWizletFactory extends IPluginReferencable
{
	DataLinkSinkWizletPane getInitialWizletPane(TwoDimensionalDataSinkFactory sinkFactory);
	
}
