/*
 * Sink that writes two-dimensional data into a matrix, with flags for taking names from the first
 * column and for appending data on update.
 */
package com.sytalin.datalink.core.iapi;

import com.sytalin.datalink.core.api.ITwoDimensionalDataSink;

public interface QMatrix2DDataSink extends ITwoDimensionalDataSink {

    public static final String FACTORY_NAME = "matrix-data-sink";

    public boolean getUseFirstColumnNames();
    public void setUseFirstColumnNames(boolean useFirstColumnNames);

    public boolean isAppendDataOnUpdate();
    public void setAppendDataOnUpdate(boolean useFirstColumnNames);
}
