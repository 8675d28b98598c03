/*
 * Supplies a fixed table for plot charts, reporting six series of four points; getChartData
 * returns a new instance whose constructor caches getVals in vals for getValueAt.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Plot Charts
 */
public class PlotMockData extends AbstractMockChartData {
	private PlotMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new PlotMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 6;
	}

	@Override
	public int getPointIndexCount() {
		return 4;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(5, 3) returns 3 from the last row.
		return new double[][] {
				{ 1d, 2d, 3d, 4d },
				{ 1d, 1.5d, 1d, 1d },
				{ 1d, 2.5d, 4d, 4.5d },
				{ 1d, 3.5d, 4d, 4d },
				{ 1d, 3d, 3.5d, 4.25d },
				{ 1d, 3.5d, 4d, 3d } };
	}

}
