/*
 * Answers chart data queries for one cell of a chart grid by passing them to the grid. Values and
 * expressions use the stored row and column plus the series and point indexes, while counts and
 * labels come from the series and point axes. A series label joins the names of consecutive
 * non-collapsed series offsets, up to as many as the chart type uses per series.
 */
package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QChartGridDataset;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.numberformat.INumberFormat;

import java.util.stream.Collectors;

/**
 * This class to organize and provide data 
 * to be drawn on charts
 */
public class ChartGridDataset implements QChartGridDataset {
	QInternalChartGrid grid;
	int row;
	int column;

	
	/**
	 * Constructor
	 * 
	 * @param grid grid this dataset represents
	 */
	public ChartGridDataset(QChartGrid grid) {
		this(grid, 0, 0);
	}

	/**
	 * Constructor
	 * @param grid
	 * @param row
	 * @param column
	 */
	public ChartGridDataset(QChartGrid grid, int row, int column) {
		// The grid is cast to the internal interface here, so a grid that does not implement it
		// fails at construction.
		this.grid = (QInternalChartGrid)grid;
		this.row = row;
		this.column = column;
	}

	@Override
	public String evaluateExpression(QFormattedExpression expression, int seriesIndex, int pointIndex) {
		return grid.evaluateExpression(expression, row, column, seriesIndex, pointIndex);
	}

	@Override
	public INumberFormat.Single getFormatAt(int seriesIndex, int pointIndex) {
		// Every point gets the chart definition's label format, and both indexes are ignored.
		return grid.getChartDefinition().getChartLabelFormat().getNumberFormat();
	}

	@Override
	public int getPointIndexCount() {
		return grid.getPointAxis().getLeafItemCount();
	}

	@Override
	public String getPointLabel(int pointIndex) {
		// The names of all items at the offset are joined with colons.
		return grid.getPointAxis().getItemsAtOffset(pointIndex).stream().map(Object::toString).collect(Collectors.joining(":"));
	}

	@Override
	public int getSeriesIndexCount() {
		return grid.getSeriesAxis().getLeafItemCount();
	}

	@Override
	public String getSeriesLabel(final int seriesIndex) {
		QChartGridAxis seriesAxis = grid.getSeriesAxis();
		
		{
			IChartType type = grid.getChartDefinition().getChartType();
			// A valid index builds its label from the axis. Any other index is checked against the
			// chart type's special series marker.
			if (seriesIndex >= 0 && seriesIndex < seriesAxis.getLeafItemCount()) {
				StringBuilder b = new StringBuilder();
				// Starts one before seriesIndex so the first increment lands on it. Example:
				// seriesIndex 2, two offsets per series and offset 3 collapsed: ct 0 uses offset
				// 2, and ct 1 skips 3 and uses 4, giving "a x b".
				int index = seriesIndex-1;
				for (int ct = 0; ct < type.getOffsetsPerSeries(); ct++) {

					index++; //next offset in x * y * z

					for (; index < seriesAxis.getLeafItemCount() && seriesAxis.isOffsetCollapsed(index); index++);
					// Passing the last leaf ends the label early. If nothing was appended, the
					// generic data label is returned.
					if (index >= seriesAxis.getLeafItemCount()) break;
					if (ct > 0) b.append(" x "); //separate offsets in x * y * z
					b.append(seriesAxis.getItemsAtOffset(index).stream().map(Object::toString).collect(Collectors.joining(":")));
				}

				return b.length() > 0 ? b.toString() : Messages.getString("ChartGridComponent_DataLabel");
			}
			else {				
				IHasSpecialSeries hss = type.getInterface(IHasSpecialSeries.class);
				if (hss != null && seriesIndex == hss.getSpecialSeriesMarker()) {
					return hss.getSpecialSeriesLabel();
				}
				
				return Messages.getString("ChartGridComponent_DataLabel");
			}
		}
	}

	@Override
	public double getValueAt(int seriesIndex, int pointIndex) {
		QValue value  = grid.get(row, column, seriesIndex, pointIndex);
		// Double.MIN_VALUE is the smallest positive double, so a non-number reads as a value just
		// above zero.
		if (value.isNumber()) //only numbers do valuable work in charts 
			return value.getNumberValue();
		else 
			return Double.MIN_VALUE;
	}
}
