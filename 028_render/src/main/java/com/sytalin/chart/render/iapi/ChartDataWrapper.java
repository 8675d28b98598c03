package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasPointLabels;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.core.api.expression.QFormattedExpression;

/**
 * Implementation of the chart data source interface (for use by renderers)
 */
public final class ChartDataWrapper implements QChartDataSource {
	/**
	 * The chart data
	 */
	private final IChartData m_dataArray;

	/**
	 * The chart type
	 */
	private final IChartType m_type;
	/**
	 * These translate chart indices into offsets in m_dataArray. Every accessor maps its indices
	 * before reading.
	 */
	private final QFilteredChartDataMap m_series;
	private final QFilteredChartDataMap m_points;

	/**
	 * Create a new chart data wrapper
	 *
	 * @param dataArray The chart data array
	 * @param type      The type of chart that the chart data is used for
	 */
	public ChartDataWrapper(IChartData dataArray,
	                        IChartType type,
	                        QFilteredChartDataMap series,
	                        QFilteredChartDataMap points) {
		m_dataArray = dataArray;
		m_type = type;
		m_series = series;
		m_points = points;
	}

	/**
	 * Get the format label
	 *
	 * @param series The series index
	 * @param point  The point index
	 * @return The value label
	 */
	@Override
	public String getValueLabel(int series, int point) {
		// Each series spans getOffsetsPerSeries data entries, so the series index is scaled to its
		// first entry before mapping. With 2 per series, series 3 becomes chart index 6.
		series *= m_type.getOffsetsPerSeries();
		series = m_series.mapChartIndexToDataOffset(series);
		point = m_points.mapChartIndexToDataOffset(point);
		return m_dataArray.getFormatAt(series, point).
				format(m_dataArray.getValueAt(series, point));
	}

	@Override
	public String getExpressionLabel(int series, int point) {
		series *= m_type.getOffsetsPerSeries();
		series = m_series.mapChartIndexToDataOffset(series);
		point = m_points.mapChartIndexToDataOffset(point);
		// The result is an empty string unless the type supports expression labels, the expression
		// exists without error, and expression labels are turned on.
		IHasExpressionLabels ih = m_type.getInterface(IHasExpressionLabels.class);
		StringBuilder b = new StringBuilder();
		if (null != ih) {
			if (null != ih.getDataLabelExpression() && null == ih.getDataLabelExpression().getError()) {
				if (ih.isExpressionLabel()) {
					b.append(m_dataArray.evaluateExpression(ih.getDataLabelExpression(), series, point));
				}

			}
		}

		return b.toString();
	}

	@Override
	public String getPointExpressionLabel(int point) {
		point = m_points.mapChartIndexToDataOffset(point);
		IHasPointLabels ih = m_type.getInterface(IHasPointLabels.class);
		StringBuilder b = new StringBuilder();
		if (null != ih) {
			if (null != ih.getPointLabelCustomExpression() && null == ih.getPointLabelCustomExpression().getError()) {
				if (ih.isPointExpressionLabel()) {
					// Passing -1 as the series evaluates the expression for the point alone.
					b.append(m_dataArray.evaluateExpression(ih.getPointLabelCustomExpression(), -1, point));
				}

			}
		}

		return b.toString();
	}

	@Override
	public int getPointCount() {
		return m_points.getSize();
	}

	@Override
	public String getPointLabel(int point) {
		point = m_points.mapChartIndexToDataOffset(point);
		// An error-free custom expression overrides the data's own point label.
		QFormattedExpression expr = m_type.getPointLabelExpression();
		if (null != expr && null == expr.getError())
			return m_dataArray.evaluateExpression(expr, -1, point);
		return m_dataArray.getPointLabel(point);
	}

	@Override
	public String getPointTotalLabel(int point) {
		point = m_points.mapChartIndexToDataOffset(point);
		double total = 0.0d;
		for (int k = 0; k < getSeriesCount(); k++) {
			total += m_dataArray.getValueAt(m_series.mapChartIndexToDataOffset(k * m_type.getOffsetsPerSeries()), point);
		}
		return m_dataArray.getFormatAt(-1, point).format(total);
	}


	@Override
	public int getSeriesCount() {
		// This is integer division, so with 7 filtered entries and 2 per series it reports 3
		// series.
		return m_series.getSize() / m_type.getOffsetsPerSeries();
	}
    
    
	@Override  
	public String getSeriesLabel(int series) {
		series *= m_type.getOffsetsPerSeries();
		series = m_series.mapChartIndexToDataOffset(series);
        // As for points, a valid expression wins over the stored series label.
        QFormattedExpression expr = m_type.getSeriesLabelExpression();
        if(null != expr && null == expr.getError() )
			return m_dataArray.evaluateExpression(expr, series, -1);
		return m_dataArray.getSeriesLabel(series);
	}

	/**
	 * Get the data value at the given coordinates
	 *
	 * @param series       The series index
	 * @param seriesOffset The offset within the series
	 * @param point        The point index
	 * @return The value
	 */
	@Override
	public double getValueAt(int series, int seriesOffset, int point) {
		// Take into account that some series occupy more than
		// one chart data array
		series *= m_type.getOffsetsPerSeries();
		// The offset picks an entry inside the series and must be added before mapping. Series 3,
		// offset 1, with 2 per series gives chart index 7.
		series += seriesOffset;
		series = m_series.mapChartIndexToDataOffset(series);
		point = m_points.mapChartIndexToDataOffset(point);
		return m_dataArray.getValueAt(series, point);
	}

	/**
	 * Get the format label
	 *
	 * @param series       The series index
	 * @param seriesOffset The offset within the series
	 * @param point        The point index
	 * @return The value label
	 */
	@Override
	public String getValueLabel(int series, int seriesOffset, int point) {
		int facet = m_series.mapChartIndexToDataOffset(series * m_type.getOffsetsPerSeries() + seriesOffset);
		int pt = m_points.mapChartIndexToDataOffset(point);
		return m_dataArray.getFormatAt(facet, pt).format(m_dataArray.getValueAt(facet, pt));
	}


	@Override
	public IHasAxisBoundsInfo getAxisBoundsInfo() {
		if (m_dataArray instanceof IHasAxisBoundsInfo) {
			return (IHasAxisBoundsInfo) m_dataArray;
		}
		// This is null when the data carries no axis bounds, so callers must check.
		return null;
	}
}
