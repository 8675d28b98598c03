/*
 * Chooses the first wizard pane for a data source factory. Matrix data source factories get a
 * DS1_PickSourcePanel, and every other kind of factory gets null.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.datalink.core.iapi.source.matrix.MatrixDataSourceFactory;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory;

public class MatrixSourceWizletFactory implements DataSourceWizletPaneFactory {

    /*
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.data.ui.api.DataSourceWizletPaneFactory#getInitialWizletPane(com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory<?>)
     */
    public DataSourceWizletPane getInitialWizletPane(
            ITwoDimensionalDataSourceFactory<?> factory) {
        // A fresh panel is created on each call, so no pane state is shared between wizards.
        if (factory instanceof MatrixDataSourceFactory) {
            return new DS1_PickSourcePanel();
        } else {
            return null;
        }
    }

}
