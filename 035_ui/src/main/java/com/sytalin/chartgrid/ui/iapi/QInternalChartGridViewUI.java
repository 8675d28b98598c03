package com.sytalin.chartgrid.ui.iapi;

import com.sytalin.chartgrid.ui.api.QChartGridViewUI;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;

/**
 * Internal chartgrid view interface.
 */
public interface QInternalChartGridViewUI extends QChartGridViewUI
{
    /**
     * Returns the chart matrix grid.
     */
    public QMatrixGridComponent<QPartialProjection> getChartMatrixGrid();
    
    /**
     * Returns the data matrix grid.
     */
    public QMatrixGridComponent<QFullProjection> getDataMatrixGrid();
}
