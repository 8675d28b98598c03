/*
 * Setter contract through which an insert-chart action receives the chart type and chart grid to
 * use.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;

public interface IInsertChartAction {

    public abstract void setChartType(IChartType type);

    public abstract void setChartGrid(QInternalChartGrid grid);

}
