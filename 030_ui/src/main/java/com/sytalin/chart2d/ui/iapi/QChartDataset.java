package com.sytalin.chart2d.ui.iapi;

import com.sytalin.chart.render.api.QChartDataSource;

/** The default interface implemented by any IDataset running in
 * a QChartQuantixQDataset
 */
public interface QChartDataset
{
	/**
	 * Creates a copy of this dataset with a new data source
	 * @param dataModel the new data source to use in this copy
	 * @return a copy of this dataset using the new dataModel
	 */
	public QChartDataset createCopyWith(QChartDataSource dataModel);
}
