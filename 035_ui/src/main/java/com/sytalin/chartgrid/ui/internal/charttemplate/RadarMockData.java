/*
 * Supplies fixed values for radar and area radar charts, reporting two series of five points; each
 * getChartData call builds an instance caching getVals in vals.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Radar and Area Radar charts
 */
public class RadarMockData extends AbstractMockChartData {
	private RadarMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new RadarMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 2;
	}

	@Override
	public int getPointIndexCount() {
		return 5;
	}

	@Override
	protected double[][] getVals() {
		// Example: getValueAt(1, 3) returns 0.
		return new double[][] {
				{ 1d, 2d, 3d, 7d, 8d },
				{ 9d, 9d, 2d, 0d, 2d }};
	}

}
