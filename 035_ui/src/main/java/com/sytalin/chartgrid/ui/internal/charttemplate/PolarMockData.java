/*
 * Supplies fixed values for polar charts, reporting six series of two points; each getChartData
 * call builds an instance that caches getVals in vals for getValueAt.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Polar charts
 */
public class PolarMockData extends AbstractMockChartData {
	private PolarMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new PolarMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 6;
	}

	@Override
	public int getPointIndexCount() {
		return 2;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(4, 1) returns 180.
		return new double[][] {
				{225, 25d},
				{0, 15d},
				{300, 55d},
				{0, 10d},
				{180, 180d},
				{0, 15d}};
	}

}
