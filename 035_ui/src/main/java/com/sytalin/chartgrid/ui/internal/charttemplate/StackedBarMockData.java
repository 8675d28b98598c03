/*
 * Supplies a fixed three-by-three table used for stacked bar and stacked area charts; each
 * getChartData call builds an instance that caches getVals in vals.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for stacked bar/area charts
 */
public class StackedBarMockData extends AbstractMockChartData {
	private StackedBarMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new StackedBarMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 3;
	}

	@Override
	public int getPointIndexCount() {
		return 3;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(2, 0) returns 3.
		return new double[][] {{ 2d, 1.5d, 1d }, { 2d, 1.5d, 1d }, { 3d, 1.5d, 1d }};
	}
}
