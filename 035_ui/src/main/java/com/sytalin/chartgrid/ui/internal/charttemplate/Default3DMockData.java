/*
 * Supplies a fixed four-by-four table for 3D charts; getChartData returns a new instance whose
 * constructor stores getVals in vals, which getValueAt reads as vals[series][point].
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for default 3D charts
 */
public class Default3DMockData extends AbstractMockChartData {
	private Default3DMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new Default3DMockData();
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
		// Example: getValueAt(3, 0) returns 13.
		return new double[][] {
				{ 4, 3, 2, 1 },
				{ 7, 6, 5, 4 },
				{ 10, 9, 8, 7 },
				{ 13, 12, 11, 10 } };
	}

}
