package com.sytalin.chart2d.ui.internal;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.ui.iapi.QChartDataset;

import org.jfree.data.RangeInfo;

/**
 * 	RangeInfoDataset provides the intersection of both dataset features and RangeInfo features.
 * 		These 2 interfaces are the basic requirements for datasets to fit into a ComboPlot2D as part
 * 			of the DatasetMapper logic.
 */
public interface RangeInfoDataset extends QChartDataset, RangeInfo
{
	/**
	 * Finds the upper extent of the datasets values
	 * @return the upper extent of the datasets values
	 */
	public double findRangeUpperBound();
	
	/**
	 * Finds the lower extent of the datasets values
	 * @return the lower extent of the datasets values
	 */
	public double findRangeLowerBound();
	
	/**
	 * Finds the bounds of the data set
	 * @return AxisBounds the min and max of the dataset extents
	 */
	public IHasAxisBoundsInfo.AxisBounds findRangeBounds();
	
	/**
	 * Creates a copy of this dataset using the dataModel as its new data source
	 * @param dataModel the new data source to use in this copy
	 * @return a copy of this dataset using a new data source
	 */
	public RangeInfoDataset createCopyWith(QChartDataSource dataModel);
	
}
