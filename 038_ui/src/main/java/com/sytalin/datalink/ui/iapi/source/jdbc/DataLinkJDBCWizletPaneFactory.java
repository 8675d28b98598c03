package com.sytalin.datalink.ui.iapi.source.jdbc;

import com.sytalin.datalink.core.iapi.source.jdbc.JDBC2DDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

/**
 * The JDBC version of the import wizard factory
 */
public class DataLinkJDBCWizletPaneFactory implements
        DataSourceWizletPaneFactory {

    /**
     * Get a wizard for the specified data source factory.
     * 
     * @param factory
     *            the factory
     * @return the wizard
     */
    public DataSourceWizletPane getInitialWizletPane(
            ITwoDimensionalDataSourceFactory<?> factory) {
        // Only factories producing JDBC2DDataSource or a subtype get a ConnectionPane; a null
        // factory or any other type yields null.
        if (factory != null
                && JDBC2DDataSource.class
                        .isAssignableFrom(factory.getProducedType())) {
            return new ConnectionPane();
        }
        return null;
    }
}
