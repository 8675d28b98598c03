/*
 * Plugin-referencable supplier of the first wizard pane to show for a given data-source factory.
 */
package com.dornelix.general.data.ui.api;

import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;

public interface DataSourceWizletPaneFactory extends IPluginReferencable
{
    DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory);
}
