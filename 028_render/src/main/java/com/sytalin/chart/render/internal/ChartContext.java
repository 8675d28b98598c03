/*
 * Holds a chart definition together with two filtered data maps, one for series and one for
 * points, and answers rendering questions from them. Series lookups multiply a rendering index by
 * the chart type's offsets per series before going through the series map, and divide by it on the
 * reverse path, so one rendered series can span several data offsets. Number formats are found by
 * following a series' format to the Y axis it is plotted against. refresh clears the caches of
 * both maps, and setChartDefinition replaces only the definition.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.QChartContext;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

//------------------------------------------------------------------
public class ChartContext implements QChartContext
	//------------------------------------------------------------------
{
	// object data
	private QChartDefinition chartDefinition;
	/**
	 * Maps series between rendering positions and data offsets; every series lookup in this class
	 * passes through it.
	 */
	private QFilteredChartDataMap seriesMap;
	private QFilteredChartDataMap pointMap;

	//------------------------------------------------------------------
	public ChartContext(QChartDefinition chart, QFilteredChartDataMap seriesMap, QFilteredChartDataMap pointMap)
		//------------------------------------------------------------------
	{
		// The three references are stored as given; only setChartDefinition and retain make
		// copies.
		this.chartDefinition = chart;
		this.seriesMap = seriesMap;
		this.pointMap = pointMap;
	}

	//------------------------------------------------------------------
	@Override
    public <T extends ISeriesFormat> T getSeriesFormat(int chartRenderingIndex)
		//------------------------------------------------------------------
	{
		// The rendering index is scaled before mapping: with 2 offsets per series, rendering index
		// 3 asks the series map for position 6, and the data offset found there selects the
		// format.
		int dataOffset = seriesMap.mapChartIndexToDataOffset(chartRenderingIndex * getChartType().getOffsetsPerSeries());
		// (T) is an unchecked cast, so asking for the wrong format subtype surfaces as a
		// ClassCastException where the caller uses the value.
		return (T) ObjectUtilities.cast(chartDefinition.getChartType().getSeriesFormat(dataOffset));
	}

	//------------------------------------------------------------------
	public void refresh()
		//------------------------------------------------------------------
	{
		// refresh the caches for the chart context
		seriesMap.clearCache();
		pointMap.clearCache();
	}

	//------------------------------------------------------------------
	@Override
    public QChartDefinition getChartDefinition()
		//------------------------------------------------------------------
	{
		return chartDefinition;
	}

	//------------------------------------------------------------------
	@Override
    public int getSeriesFormatCount()
		//------------------------------------------------------------------
	{
		// Integer division by offsets per series: a series map of size 7 with 2 offsets per series
		// gives 3 formats, and the leftover entry is dropped.
		return seriesMap.getSize() / chartDefinition.getChartType().getOffsetsPerSeries();
	}

	//------------------------------------------------------------------
	@Override
    public IChartType getChartType()
		//------------------------------------------------------------------
	{
		return chartDefinition.getChartType();
	}

	//------------------------------------------------------------------
	@Override
    public QFilteredChartDataMap getPointMap()
		//------------------------------------------------------------------
	{
		return pointMap;
	}

	//------------------------------------------------------------------
	@Override
    public QFilteredChartDataMap getSeriesMap()
		//------------------------------------------------------------------
	{
		return seriesMap;
	}

	//------------------------------------------------------------------
	@Override
    public int mapChartIndexToDataOffset(int chartRenderingIndex)
		//------------------------------------------------------------------
	{
		// Same scaling as getSeriesFormat, but the data offset itself is returned instead of the
		// format stored there.
		return seriesMap.mapChartIndexToDataOffset(chartRenderingIndex*getChartType().getOffsetsPerSeries());
	}

	//------------------------------------------------------------------
	@Override
    public int mapDataOffsetToChartIndex(int dataOffset)
		//------------------------------------------------------------------
	{
		// Reverse path: the map's position is divided by offsets per series, so with 2 per series
		// a mapped position of 5 becomes rendering index 2.
		return seriesMap.mapDataOffsetToChartIndex(dataOffset) / getChartType().getOffsetsPerSeries();
	}

	//------------------------------------------------------------------
	@Override
    public ChartContext retain()
		//------------------------------------------------------------------
	{
		// The definition object is shared with the new context, and only the maps come from
		// copy(). setChartDefinition later replaces only one context's reference.
		return new ChartContext(chartDefinition, seriesMap.copy(), pointMap.copy());
	}

	//------------------------------------------------------------------
	@Override
    public void setChartDefinition(QChartDefinition newChartDefinition)
		//------------------------------------------------------------------
	{
		// keep a private copy of the given definition
		chartDefinition = newChartDefinition.clone();
	}

	//------------------------------------------------------------------
	@Override
	public INumberFormat getNumberFormat(int chartSeriesIndex)
	//------------------------------------------------------------------
	{
		// A format is returned only when the series uses a general series format and the Y axis
		// picked by its axis index has a number axis format; every other case falls through to
		// null, so callers must handle null.
		ISeriesFormat seriesFormat = getSeriesFormat(chartSeriesIndex);
		if (seriesFormat instanceof QGeneralSeriesFormat)
		{
			int axisIndex = ((QGeneralSeriesFormat)seriesFormat).getAxisIndex();
			IAxisFormat axisFormat = getChartType().getAxisFormat(AxisIdentifier.getYAxis(axisIndex));

			if (axisFormat instanceof QNumberAxisFormat)
			{
				return ((QNumberAxisFormat)axisFormat).getNumberFormat();
			}
		}
		return null;
	}
}
