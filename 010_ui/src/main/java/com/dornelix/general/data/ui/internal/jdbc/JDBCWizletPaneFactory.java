/*
 * Supplies the first wizard pane for data source factories whose produced type is a JDBC 2D data
 * source, and returns null for a null factory or any other produced type.
 */
package com.dornelix.general.data.ui.internal.jdbc;

import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.iapi.jdbc.JDBC2DDataSource;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class JDBCWizletPaneFactory implements DataSourceWizletPaneFactory {

	public DataSourceWizletPane getInitialWizletPane(ITwoDimensionalDataSourceFactory<?> factory) {
		// isAssignableFrom accepts the JDBC type itself and any subtype of it as the produced
		// type.
		if (factory != null && JDBC2DDataSource.class.isAssignableFrom(factory.getProducedType()))
			return new JW1_Connection();
		else
			return null;
	}
}
