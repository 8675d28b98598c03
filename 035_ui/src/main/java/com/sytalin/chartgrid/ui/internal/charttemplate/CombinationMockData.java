/*
 * Supplies a fixed table of five series by four points for the combination chart; each
 * getChartData call makes a new instance whose constructor caches getVals in vals for getValueAt.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Combination Charts
 */
public class CombinationMockData extends AbstractMockChartData {
	private CombinationMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new CombinationMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 5;
	}

	@Override
	public int getPointIndexCount() {
		return 4;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(4, 0) returns 13 from the last row.
		return new double[][] {
				{ 10, 11, 12, 13 },
				{ 7, 8, 9, 10 },
				{ 4, 5, 6, 7 },
				{ 1, 2, 3, 4 },
				{ 13, 14, 15, 16 } };
	}

}
