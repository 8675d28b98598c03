package com.sytalin.chartgrid.ui.iapi;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.ui.internal.ChartGridComponentDataset;
import com.sytalin.chartgrid.ui.internal.ChartGridDataset;

public interface QChartGridDataset extends IChartData
{
	/** 
	 * Factory utility class for creating {@link QChartGridDataset} 
	 * instances.
	 */
	public static class Factory
	{
		/**
		 * @param chartgrid to use
		 * @return the new dataset
		 */
		public static QChartGridDataset create(QChartGrid chartgrid)
		{
			// Zero offsets; the same as create(chartgrid, 0, 0).
			return new ChartGridDataset(chartgrid, 0, 0);
		}

		/**
		 * @param chartgrid to use
		 * @param offsetRow
		 * @param offsetColumn
		 * @return the new dataset
		 */
		public static QChartGridDataset create(QChartGrid chartgrid, int offsetRow, int offsetColumn)
		{
			return new ChartGridDataset(chartgrid, offsetRow, offsetColumn);
		}
		
		 /** 
		  * Factory method for creating a new QChartGridDataset that uses the
		  * passed in QAxisBoundsComputer for axis bounds information.
		  * 
		  * @param chartgrid 
		  * @param offsetRow vertical offset 
		  * @param offsetColumn horizontal offset 
		  * @param axisBoundsInfoHolder new axis bounds info.
		  * @return the newly created QChartGridDataset
		  */
		 public static QChartGridDataset createWithBoundsInfo(
		            QChartGrid chartgrid, int offsetRow, int offsetColumn, QAxisBoundsComputer axisBoundsInfoHolder)
		 {
			 // Builds a ChartGridComponentDataset rather than a ChartGridDataset, so the supplied
			 // computer provides axis bounds for this dataset.
			 return new ChartGridComponentDataset(chartgrid, 
					 offsetRow, offsetColumn, axisBoundsInfoHolder);
		 }
	}
}
