/*
 * Supplies a fixed four-by-four table used for statistical line and statistical bar charts; each
 * getChartData call builds an instance caching getVals in vals for getValueAt.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Statistical Line and
 * Statistical Bar charts
 */
public class StatisticalLineMockData extends AbstractMockChartData {
	private StatisticalLineMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new StatisticalLineMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 4;
	}

	@Override
	public int getPointIndexCount() {
		return 4;
	}

	@Override
	protected double[][] getVals() {
		// Rows 1 and 3 hold 2 at every point; for example, getValueAt(1, 2) returns 2.
		return new double[][] {
				{ 10, 11, 12, 13 },
				{ 2, 2, 2, 2},
				{ 4, 5, 6, 7 },
				{ 2, 2, 2, 2} };
	}
}
