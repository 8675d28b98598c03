/*
 * Supplies the first XML wizard pane only when the factory is of exactly the same class as the XML
 * data source's shared factory; subclasses and null factories get null.
 */
package com.dornelix.general.data.ui.internal.xml;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.xml.XXMLDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class XMLWizletPaneFactory implements DataSourceWizletPaneFactory {

	public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory) {
		if (factory != null && factory.getClass() == (XXMLDataSource.cFactory.getClass()))
			return new XW1_DataSourcePane();
		else
			return null;
	}
}
