/*
 * Groups a chart's series by dataset, meaning the axis index in each series format, and translates
 * between a series index and its row within a dataset. The grouping is built on the first lookup
 * and dropped by reset, so a new data source takes effect at the next lookup. Series whose format
 * is not a QGeneralSeriesFormat fall into dataset 0.
 */
package com.sytalin.chart2d.ui.internal.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.dornelix.general.core.iapi.collection.IntList;

public class DatasetSeriesMap
{
	protected IntList[] seriesAssignmentsByDataset;
	protected QChartContext chartContext;
	protected QChartDataSource data;
	protected int maximumPossibleDatsetCount;

	public DatasetSeriesMap(QChartContext chart, QChartDataSource data)
	{
		// The dataset count is the number of y axes in the chart type, or 10 when no chart is
		// given.
		this(chart, (chart != null) ? AxisIdentifier
				.count(chart.getChartDefinition().getChartType().getAxes(), AxisIdentifier.Axis.yAxis) : 10, data);
	}

	public DatasetSeriesMap(QChartContext chart, int maximumPossibleDatasetCount, QChartDataSource data)
	{
		this.chartContext = chart;
		this.maximumPossibleDatsetCount = maximumPossibleDatasetCount;
		this.data = data;
	}

	public void reset(QChartDataSource data)
	{
		seriesAssignmentsByDataset = null;
		this.data = data;
	}

	/**
	 * Every axis index must be below maximumPossibleDatsetCount, because it indexes the array
	 * directly; e.g. axis indices 0, 1, 0 for series 0 to 2 give dataset 0 the list [0, 2] and
	 * dataset 1 the list [1].
	 */
	protected void ensureMap()
	{
		if (seriesAssignmentsByDataset == null)
		{
			// Group the series indices by the dataset (axis) they belong to.
			seriesAssignmentsByDataset = new IntList[maximumPossibleDatsetCount];
			for (int ct = 0; ct < maximumPossibleDatsetCount; ct++)
			{
				seriesAssignmentsByDataset[ct] = new IntList();
			}
			
			if (data != null)
			{
				for (int series = 0; series < data.getSeriesCount(); series++)
				{
					ISeriesFormat style = chartContext.getSeriesFormat(series);
					int index = getDatasetIndexForSeries(style);
					seriesAssignmentsByDataset[index].add(series);
				}
			}
		}
	}

	protected int getDatasetIndexForSeries(ISeriesFormat seriesInfo)
	{
		int ret = 0;
		if (seriesInfo instanceof QGeneralSeriesFormat)
		{
			ret = ((QGeneralSeriesFormat) seriesInfo).getAxisIndex();
		}
		return ret;
	}

	/**
	 * Returns the series' position in the dataset's list, or -1 if it belongs to another dataset;
	 * with the lists above, series 2 in dataset 0 is row 1.
	 */
	public int mapSeriesToDatasetRow(int datasetIndex, int series)
	{
		ensureMap();
		for (int ct = 0; ct < seriesAssignmentsByDataset[datasetIndex].size(); ct++)
		{
			if (seriesAssignmentsByDataset[datasetIndex].get(ct) == series)
				return ct;
		}
		// No match found - return -1
		return -1;
	}

	/**
	 * Works the other way round: row 1 of dataset 0 above is series 2; only the row is
	 * range-checked, not datasetIndex.
	 */
	public int mapDatasetRowToSeries(int datasetIndex, int row)
	{
		ensureMap();
		IntList seriesByDatasetRow = seriesAssignmentsByDataset[datasetIndex];
		if (row >= 0 && row < seriesByDatasetRow.size())
			return seriesByDatasetRow.get(row);
		else
			// If row is out of range, return -1
			return -1;
	}

	public int getNumSeries(int datasetIndex)
	{
		ensureMap();
		return seriesAssignmentsByDataset[datasetIndex].size();
	}
}
