/*
 * Supplies a fixed four-by-four table for whisker charts; each getChartData call builds a new
 * instance whose constructor caches getVals in vals for getValueAt.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for whisker charts
 */
public class WhiskerMockData extends AbstractMockChartData {
	private WhiskerMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new WhiskerMockData();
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
		// Example: getValueAt(0, 3) returns 11.
		return new double[][] {
				{ 8, 9, 10, 11 },
				{ 7, 8, 9, 10 },
				{ 4, 5, 6, 7 },
				{ 3, 4, 5, 6 } };
	}
}
