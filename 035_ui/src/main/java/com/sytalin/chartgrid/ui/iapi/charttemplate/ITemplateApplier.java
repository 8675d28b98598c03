/*
 * Strategy the templates dialog calls to put a chosen definition onto a grid.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;

public interface ITemplateApplier
{
	void apply(QInternalChartGrid grid, QChartDefinition definition, boolean create);
}
