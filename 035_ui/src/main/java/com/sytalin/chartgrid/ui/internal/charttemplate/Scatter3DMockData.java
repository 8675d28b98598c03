/*
 * Supplies a fixed table for 3D scatter charts, reporting six series of three points. Each
 * getChartData call builds a new instance whose constructor caches getVals in vals, read by
 * getValueAt as vals[series][point].
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for 3D Scatter charts
 */
public class Scatter3DMockData extends AbstractMockChartData {
	private Scatter3DMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new Scatter3DMockData();
	}

	@Override
	public int getSeriesIndexCount() {
		return 6;
	}

	@Override
	public int getPointIndexCount() {
		return 3;
	}

	@Override
	protected double[][] getVals() {
		// Each row equals the first three values of the matching row in ScatterMockData; for
		// example, getValueAt(3, 2) returns 0.99776103034873.
		return new double[][] {
				{ 0.46721044746881,
					0.22875624737073,
					0.73500408431896 },
				{ 0.20022017796959,
					0.6728689538792,
					0.55609448423995 },
				{ 0.07804416149862,
					0.60291656796686,
					0.92335401817037 },
				{ 0.84750497815754,
					0.92077684746024,
					0.99776103034873 },
				{ 0.88335212730735,
					0.60831846735318,
					0.79308367446173 },
				{ 0.161937833173,
					0.14987970063838,
					0.4947350763205 } };
	}

}
