/*
 * Supplies the fallback four-by-four table for 2D charts; getChartData returns a new instance
 * whose constructor stores getVals in vals, which getValueAt reads as vals[series][point].
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for default 2D charts
 */
public class Default2DMockData extends AbstractMockChartData {
	private Default2DMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new Default2DMockData();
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
		// Example: getValueAt(1, 2) returns 9.
		return new double[][] {
				{ 10, 11, 12, 13 },
				{ 7, 8, 9, 10 },
				{ 4, 5, 6, 7 },
				{ 1, 2, 3, 4 } };
	}
	
}
