/*
 * Supplies a fixed table for line charts and reports three series and three points; getChartData
 * returns a new instance whose constructor caches getVals in vals for getValueAt to read.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for  Line Charts 
 */
public class LineMockData extends AbstractMockChartData {
	private LineMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new LineMockData();
	}

	@Override
	public int getPointIndexCount() {
		return 3;
	}

	@Override
	public int getSeriesIndexCount() {
		return 3;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(2, 1) returns 2.5.
		return new double[][] {
				{ 1d, 2d, 3d, 4d },
				{ 1d, 1.5d, 1d, 1d },
				{ 1d, 2.5d, 4d, 4.5d },
				{ 1d, 3.5d, 4d, 4d },
				{ 1d, 3d, 3.5d, 4.25d },
				{ 1d, 3.5d, 4d, 3d } };
	}
}
