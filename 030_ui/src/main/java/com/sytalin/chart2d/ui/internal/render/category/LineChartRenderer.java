/*
 * Configures JFreeChart category plots for line charts on top of the statistical category base
 * renderer. It supplies a SytalinLineRenderer and turns off sticky zero on range axes. For each
 * series, it shows or hides the connecting lines from the series' line pattern. On y-axes, it
 * widens the plot's upper and lower base margins so symbols fit. Each renderer gets a
 * PointAndLineFormatProvider built from the chart, that index's dataset and the current selection.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.axis.Q2DAxisFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.PointAndLineFormatProvider;
import com.sytalin.chart2d.core.iapi.AbstractLineChart;
import com.dornelix.general.core.api.style.XLineStyle;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;

/**
 * Implementation of {@link com.sytalin.chart.ui.api.render.ChartRenderer} for
 * line charts.
 * 
 * 
 */
public class LineChartRenderer extends AbstractStatisticalCategoryPlotRenderer {

	@Override
	protected StatisticalRenderer createRenderer() {
		return new SytalinLineRenderer();
	}

	@Override
	protected AbstractLineChart getChartType() {
		return (AbstractLineChart) super.getChartType();
	}

	@Override
	protected NumberAxis createRangeAxis(CategoryPlot plot, int axisIndex,
			AxisLocation location) {
		NumberAxis axis = super.createRangeAxis(plot, axisIndex, location);
		// Without sticky zero, the auto-range margin can extend past zero instead of stopping at
		// it.
		axis.setAutoRangeStickyZero(false);
		return axis;
	}

	@Override
	protected void synchronizeSeriesStyle(int row, QGeneralSeriesFormat style,
			CategoryItemRenderer renderer) {
		super.synchronizeSeriesStyle(row, style, renderer);
		SytalinLineRenderer qLineRenderer = (SytalinLineRenderer) renderer;
		QLineSeriesFormat lineSeries = style
				.getInterface(QLineSeriesFormat.class);
		// Only the cNoLine pattern hides a series' lines; its symbols are not affected here.
		qLineRenderer.setSeriesLinesVisible(row, lineSeries.getLine()
				.getLinePattern() != XLineStyle.LinePattern.cNoLine);
	}

	@Override
	protected void synchronizeAxis(Axis axis, AxisIdentifier ident,
			Q2DAxisFormat subxAxis) {
		super.synchronizeAxis(axis, ident, subxAxis);
		if (ident.getAxis() == AxisIdentifier.Axis.yAxis
				&& axis instanceof ValueAxis) {
			// Not forcing zero into the range lets the y-axis fit the data tightly.
			if (axis instanceof NumberAxis) {
				((NumberAxis) axis).setAutoRangeStickyZero(false);
				((NumberAxis) axis).setAutoRangeIncludesZero(false);
			}
			// Enlarge the margin to fit the largest visible symbol on this axis.
			double margin = 0.05;
			// Only visible series that have a symbol and are bound to this axis index count. For
			// example, symbol size 8 plus outline 2 gives (8+2)/200 = 0.05, the default; size 18
			// plus 2 gives 0.1.
			for (int ct = 0; ct < chart.getSeriesFormatCount(); ct++) {
				QLineSeriesFormat style = getChartType().getSeriesFormat(ct);
				if (style.isVisible()
						&& !(style.getChartSymbol() instanceof ChartSymbol.None)
						&& style.getAxisIndex() == ident.getIndex()) {
					margin = Math.max(margin, (style.getChartSymbolSize() + style
							.getOutlineThickness()) / 200.);
				}
			}
			// The same margin is set at both ends of the plot, which is assumed to be a
			// SytalinCategoryPlot.
			final SytalinCategoryPlot qCategoryPlot = (SytalinCategoryPlot) localChart
					.getPlot();
			qCategoryPlot.setBaseUpperMargin(margin);
			qCategoryPlot.setBaseLowerMargin(margin);
		}
	}

	@Override
	protected void updateRenderer(CategoryPlot categoryPlot, int index,
			CategoryItemRenderer renderer, QChartDataSource data) {
		// The format provider is attached after the base update and reads the dataset at this
		// index.
		super.updateRenderer(categoryPlot,index,renderer,data);
		((SytalinLineRenderer)renderer).setFormatProvider(new PointAndLineFormatProvider(
				chart, (SytalinCategoryDataset) categoryPlot.getDataset(index), getSelection()));
	}

}
