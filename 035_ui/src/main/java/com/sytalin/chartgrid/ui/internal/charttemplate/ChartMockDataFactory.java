/*
 * Chooses a built-in data set for a chart type by testing its type string, and in one case its
 * label, against fixed names in a fixed order. The first match wins, and anything unmatched gets
 * the default 2D set. Each call returns a new data instance.
 */
package com.sytalin.chartgrid.ui.internal.charttemplate;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;

/**
 * ChartMockDataFactory returns a known data set based on the IChartType
 * being used
 */
public class ChartMockDataFactory {
	/**
	 * Private, so the class is used only through the static create method.
	 */
	private ChartMockDataFactory() {
	}
	
	/**
	 * Factory method - returns IChartData appropriate for type of chart as defined
	 * by the IChartType
	 * @param type the IChartType
	 * @return the IChartData
	 */
	public static IChartData create (IChartType type) {
		// type and its getType() result must be non-null, since equals is called on them;
		// getLabel() is consulted only after the Bubble test fails.
		if (type.getType().equals("Bubble")) {
			return BubbleMockData.getChartData();
		} else if (type.getLabel().equals("Combination Chart (2D)")) {
			// Matched by label rather than type, so a chart with this label gets combination data
			// unless its type is Bubble.
			return CombinationMockData.getChartData();
		} else if (type.getType().equals("Stacked Bar") || type.getType().equals("Stacked Area")) {
			return StackedBarMockData.getChartData();
		} else if (type.getType().equals("Line")) {
			return LineMockData.getChartData();
		} else if (type.getType().equals("Plot")) {
			return PlotMockData.getChartData();
		} else if (type.getType().equals("Polar")) {
			return PolarMockData.getChartData();
		} else if (type.getType().equals("Area Radar") || type.getType().equals("Radar")) {
			return RadarMockData.getChartData();
		} else if (type.getType().equals("StatisticalPlot")) {
			return StatisticalMockData.getChartData();
		} else if (type.getType().equals("StatisticalLine") || type.getType().equals("StatisticalBar")) {
			// Both statistical types share one data set; for example "StatisticalBar" yields
			// StatisticalLineMockData.
			return StatisticalLineMockData.getChartData();
		} else if (type.getType().equals("Scatter")) {
			return ScatterMockData.getChartData();
		} else if (type.getType().equals("Whisker")) {
			return WhiskerMockData.getChartData();
		} else if (type.getType().equals("Pie")) {
			return PieMockData.getChartData();
		} else if (type.getType().equals("3DScatter")) {
			return Scatter3DMockData.getChartData();
		} else if (type.getType().equals("3DRibbon") ||
				type.getType().equals("3DSurface") ||
				type.getType().equals("3DBar")) {
			// Ribbon, surface and bar 3D types all share the default 3D set, while "3DScatter" was
			// already caught above.
			return Default3DMockData.getChartData();
		} else {
			// Fallback for any type string not listed above.
			return Default2DMockData.getChartData();
		}
	}
}
