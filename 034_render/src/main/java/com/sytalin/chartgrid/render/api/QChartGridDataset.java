/*
 * Static factory methods build datasets for single cells. create without coordinates targets cell
 * (0, 0), create with row and column targets that cell, and createWithBoundsInfo also takes a
 * bounds computer so the dataset can answer axis bounds queries for its cell.
 */
package com.sytalin.chartgrid.render.api;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.render.internal.ChartGridComponentDataset;
import com.sytalin.chartgrid.render.internal.ChartGridDataset;

/**
 * This class to organize and provide data 
 * to be drawn on charts
 */
public interface QChartGridDataset extends IChartData {

	public class Factory {
		public static QChartGridDataset create(QChartGrid grid) {
			return new ChartGridDataset(grid, 0, 0);
		}
		
		public static QChartGridDataset create(QChartGrid grid, int row, int column) {
			return new ChartGridDataset(grid, row, column);
		}
		
		public static QChartGridDataset createWithBoundsInfo(QChartGrid grid, int row, int column, QAxisBoundsComputer axisComputer) {
			return new ChartGridComponentDataset(grid, row, column, axisComputer);
		}		
	}
}
