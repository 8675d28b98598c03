package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Statistical Plot charts: two series, each an X row, a Y row and
 * an error row.
 */
public class StatisticalMockData extends AbstractMockChartData {
	private StatisticalMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}

	public static IChartData getChartData() {
		return new StatisticalMockData();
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
		return new double[][] {
				{ 1d, 2d, 3d, 4d },
				{ 2d, 3d, 2.5d, 4d },
				{ 0.5d, 0.5d, 0.5d, 0.5d },
				{ 1d, 2d, 3d, 4d },
				{ 1d, 1.5d, 2d, 3d },
				{ 0.3d, 0.3d, 0.3d, 0.3d } };
	}
}
