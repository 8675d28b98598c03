/*
 * Lists a chart grid's series as LegendItemImpl wrappers, indexed by chart index. The dataset,
 * chart type, series map and series count are captured once in the constructor, so a list keeps
 * its size even if the grid changes later.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QChartGridDataset;
import com.sytalin.scripting.core.sapi.LegendItem;

public class LegendItemList extends AbstractSNamedList<LegendItem> {
    private IChartData                  chartData;
    private IChartType                  chartType;
    private QFilteredChartDataMap       indexMap;

    int                                 size;

    public LegendItemList(QInternalChartGrid grid) {
        this.chartData = QChartGridDataset.Factory.create(grid);
        this.chartType = grid.getChartDefinition().getChartType();
        this.indexMap = grid.getSeriesMap();
        this.size = grid.getSeriesCount();
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public LegendItem get(int index) {
        // Each call builds a new item; the list index serves as the chart index, and
        // LegendItemImpl maps it to a data offset.
        return new LegendItemImpl(chartData, chartType, indexMap, index);
    }

}
