/*
 * Supplies a fixed table of values for bubble charts, reporting six series of two points, with
 * getValueAt reading vals[series][point].
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for Bubble charts
 */
public class BubbleMockData extends AbstractMockChartData {
	/**
	 * Private, so instances come only from getChartData, one new instance per call; the
	 * constructor caches getVals in vals, and an index of 6 or more for series, or 2 or more for
	 * points, throws ArrayIndexOutOfBoundsException.
	 */
	private BubbleMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new BubbleMockData();
	}

	@Override
	protected double[][] getVals() {
		return new double[][] {
				{ 0.48767495725441, 0.68681784081923 },
				{ 0.57525759191327, 0.01178370839568 },
				{ 0.78654088191226, 0.28551478699647 },
				{ 0.15584511530032, 0.83105664172231 },
				{ 0.06280879290627, 0.38818263990316 },
				{ 0.69760858105757, 0.70595748840319 } };	
	}
	
	@Override
	public int getSeriesIndexCount() {
		return 6;
	}

	@Override
	public int getPointIndexCount() {
		return 2;
	}

}
