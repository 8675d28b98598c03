/*
 * Supplies a fixed table for 2D scatter charts, reporting six series of four points. Each
 * getChartData call builds a new instance whose constructor caches getVals in vals, read by
 * getValueAt as vals[series][point].
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;

/**
 * IChartData implementation for 2D Scatter charts
 */
public class ScatterMockData extends AbstractMockChartData {
	private ScatterMockData() {
		if(vals == null) {
			vals = getVals();
		}
	}
	
	public static IChartData getChartData() {
		return new ScatterMockData();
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
		// The first three values of each row repeat the matching row of Scatter3DMockData, with a
		// fourth value added; for example, getValueAt(5, 3) returns 0.08051838165483.
		return new double[][] {
				{ 0.46721044746881,
					0.22875624737073,
					0.73500408431896,
					0.12183715548224 },
				{ 0.20022017796959,
					0.6728689538792,
					0.55609448423995,
					0.3258847547605 },
				{ 0.07804416149862,
					0.60291656796686,
					0.92335401817037,
					0.64697914300394 },
				{ 0.84750497815754,
					0.92077684746024,
					0.99776103034873,
					0.15754187878905 },
				{ 0.88335212730735,
					0.60831846735318,
					0.79308367446173,
					0.15048458305971 },
				{ 0.161937833173,
					0.14987970063838,
					0.4947350763205,
					0.08051838165483 } };
	}

}
