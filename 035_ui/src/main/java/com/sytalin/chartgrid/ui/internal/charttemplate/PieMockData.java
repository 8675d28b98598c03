/*
 * Supplies fixed values for pie charts, reporting three series and two points; each getChartData
 * call builds an instance that caches getVals in vals.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Pie charts
 */
public class PieMockData extends AbstractMockChartData {
	private PieMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new PieMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 3;
	}

	@Override
	public int getPointIndexCount() {
		return 2;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(0, 1) returns 9.
		return new double[][] {
				{10, 9, 8, 4},
				{7,8,9, 10},
				{1,2,3,4}};
	}

}
