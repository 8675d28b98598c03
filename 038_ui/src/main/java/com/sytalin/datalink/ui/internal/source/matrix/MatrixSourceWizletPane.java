/*
 * Base pane for the matrix source wizard pages, narrowing the inherited data source to a
 * MatrixDataSource.
 */
package com.sytalin.datalink.ui.internal.source.matrix;

import com.sytalin.datalink.core.iapi.source.matrix.MatrixDataSource;
import com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane;

public class MatrixSourceWizletPane extends AbstractDataSourceWizletPane {

    /*
     * (non-Javadoc)
     * 
     * @see com.dornelix.general.data.ui.iapi.AbstractDataSourceWizletPane#getSource()
     */
    @Override
    public MatrixDataSource getSource() {
        // The cast throws ClassCastException if the underlying source is not a MatrixDataSource.
        return (MatrixDataSource) super.getSource();
    }

}
