/*
 * Supplies no initial wizard pane for any data source factory, because getInitialWizletPane
 * returns null whatever factory it receives.
 */
package com.sytalin.datalink.ui.internal.source.drilldown;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class DrilldownWizletFactory implements DataSourceWizletPaneFactory {

	public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> sourceFactory) {
		return null;
	}
	
}
