/*
 * Fixed-size list of ten y-axis wrappers; get builds a new ChartAxisImpl on each call, looking up
 * the grid's current chart type and passing the index to AxisIdentifier.getYAxis.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.scripting.core.sapi.ChartAxis;

public class ChartAxisList extends AbstractSNamedList<ChartAxis> {
    private QInternalChartGrid          chartGrid;

    public ChartAxisList(QInternalChartGrid grid) {
        this.chartGrid = grid;
    }

    @Override
    public int size() {
        return 10;
    }

    @Override
    public ChartAxis get(int index) {
        return new ChartAxisImpl(chartGrid.getChartDefinition().getChartType(), AxisIdentifier.getYAxis(index));
    }
}
