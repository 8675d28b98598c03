package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.iapi.IDataOffsetTranslator;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart2d.core.iapi.AbstractPlotChart;
import com.sytalin.chart2d.ui.internal.render.DatasetSeriesMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Dataset for PlotChart Types. It selects the series to plot based on the
 * axis specified by the dataset.
 */
public class PlotDataset extends SytalinXYDataset implements IDataOffsetTranslator {

	protected int axis;

	public PlotDataset(QChartContext chart, int axisId) {
		super(chart);
		this.axis = axisId;
	}

	@Override
	public PlotDataset createCopyWith(QChartDataSource data) {
		// A new copy with its own series map for the new data; its label cache starts empty, and
		// listeners are told of the change.
		PlotDataset copy = new PlotDataset(subxChart, axis);
		copy.chartData = data;
		copy.seriesMap = new DatasetSeriesMap(subxChart, data);
		copy.fireDatasetChanged();
		return copy;
	}
	
    @Override
    protected List<String> getSeriesKeys() {
        // Labels are built once and cached. Only series whose axis index matches this dataset's
        // axis are included, so the list is indexed by dataset row, not by chart series.
        if (seriesLabels == null) {
            seriesLabels = new ArrayList<String>();
            if (chartData != null) {
                int end = chartData.getSeriesCount();
                for (int ct = 0; ct < end; ct++) {
                    // check axis of ct to match dataset 
                    // then if there is a series on this axis add it to the list
                    if (getSeriesFormat(ct).getAxisIndex() == axis)
                        seriesLabels.add(chartData.getSeriesLabel(ct));
                }
            }
        }
        return seriesLabels;        
    }
    
    /**
     * @return the plot chart type of the chart being rendered.
     */
    protected AbstractPlotChart getChartType() {
        return (AbstractPlotChart) subxChart.getChartType();
    }

    /**
     * @param series a chart series index
     * @return the subxChart series format for the given series
     */
    protected QGeneralSeriesFormat getSeriesFormat(int series) {
        return (QGeneralSeriesFormat) subxChart.getSeriesFormat(series);
    }

    @Override
	public Number getValue(int series /*dataset row*/, int seriesOffset, int item) {
		// Missing data and filtered rows both come back as null.
		if (seriesOffset < 0)
			return null;
		int series2 = mapDatasetRowToSeries(series);
		if (series2 < 0)
			return null;

		// A series on another axis can still yield its x value (offset 0), but never y or later
		// offsets.
		if (getSeriesFormat(series2).getAxisIndex() != axis && seriesOffset != 0)
			return null;

		double value = chartData.getValueAt(series2, seriesOffset, item);
		// Double.MIN_VALUE marks a missing cell.
		if (value == Double.MIN_VALUE)
			return null;
		else
			return new Double(value);
	}

	/*
	 * Sparse map between the rows of this dataset and the chart series on
	 * its axis.
	 */
	protected DatasetSeriesMap seriesMap;

	/**
	 * Counts only the series plotted on this dataset's axis.
	 */
	@Override
	public int getSeriesCount() {
		// Without a series map the dataset is empty.
		return seriesMap != null ? seriesMap.getNumSeries(axis) : 0;
	}

	/**
	 * @param series
	 *            an untranslated series index for the data
	 * @return a translated series index for the data
	 */
	public int mapSeriesToDatasetRow(int series) {
		// Without a series map the index passes through unchanged.
		return seriesMap != null ? seriesMap.mapSeriesToDatasetRow(axis, series)
				: series;
	}

	public int mapDatasetRowToSeries(int row) {
		return seriesMap != null ? seriesMap.mapDatasetRowToSeries(axis, row)
				: row;
	}

	@Override
    public int toSytalinSeriesOffset(int untranslatedSeries) 
    { 
        /*
         * The series index is actually the row of the dataset. We need to translate
         * to the canonical series index:
         * first translate position based on dataset axis index,
         * then map from chart index to canonical data offset
         */
       int chartLevelSeriesOffset = mapDatasetRowToSeries(untranslatedSeries);
       // Two steps: dataset row to chart series for this axis, then chart series to data offset.
       return subxChart.getSeriesMap().mapChartIndexToDataOffset(chartLevelSeriesOffset);
    }

    @Override
    public int toSytalinPointOffset(int untranslatedPoint) {
        // Points are not filtered by axis, so only the chart-level point map applies.
        return subxChart.getPointMap().mapChartIndexToDataOffset(untranslatedPoint);
    }

}
