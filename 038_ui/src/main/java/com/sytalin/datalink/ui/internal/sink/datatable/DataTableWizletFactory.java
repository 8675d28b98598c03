/*
 * Supplies the first data-table wizard pane, DT1_GeneralOptions, only for DataTableSinkFactory
 * instances, and returns null for any other factory type.
 */
package com.sytalin.datalink.ui.internal.sink.datatable;

import com.sytalin.datalink.core.api.TwoDimensionalDataSinkFactory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableSinkFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletFactory;
import com.sytalin.datalink.ui.api.DataLinkSinkWizletPane;

public class DataTableWizletFactory implements DataLinkSinkWizletFactory {

	@Override
	public DataLinkSinkWizletPane getInitialWizletPane(TwoDimensionalDataSinkFactory factory) {
		if (factory instanceof DataTableSinkFactory) {
			return new DT1_GeneralOptions();
		}
		
		return null;
	}
}
