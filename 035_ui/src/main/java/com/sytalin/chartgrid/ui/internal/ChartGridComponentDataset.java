/*
 * Per-cell dataset of a chart grid that answers axis-bounds queries by passing the axis id with
 * its own row and column to the bounds computer given at construction.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.ui.iapi.QAxisBoundsComputer;

public final class ChartGridComponentDataset extends ChartGridDataset implements IHasAxisBoundsInfo
{
    QAxisBoundsComputer computer;
    public ChartGridComponentDataset(QChartGrid grid, int row, int column, QAxisBoundsComputer computer)
    {
        super(grid, row, column);
        this.computer = computer;
    }
    public AxisBounds getAxisBounds(AxisIdentifier axisId)
    {
        return computer.getAxisBounds(axisId, row, column);
    }
}
