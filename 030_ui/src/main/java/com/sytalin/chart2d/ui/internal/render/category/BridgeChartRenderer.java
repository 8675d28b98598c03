/*
 * Configures bridge (waterfall) charts: builds a category plot with one range axis and no legend,
 * supplies a BridgeBarRenderer as the item renderer, and copies the chart type's bar paints,
 * connector flag and orientation-dependent label positions onto it. Data with more than one series
 * is refused with an explanation.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.core.iapi.BridgeChartType;
import com.sytalin.chart2d.ui.internal.AxisFactory;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.ui.TextAnchor;

public class BridgeChartRenderer extends AbstractCategoryPlotRenderer {

	@Override
	protected CategoryItemRenderer createRenderer() {
		return new BridgeBarRenderer();
	}

	@Override
	protected void updateRenderer(CategoryPlot categoryPlot, int index, CategoryItemRenderer renderer,
			QChartDataSource dataSource) {
		// Runs first, so anything the base call sets for these properties is replaced by the calls
		// below.
		super.updateRenderer(categoryPlot, index, renderer, dataSource);

		BridgeBarRenderer bridgeRenderer = (BridgeBarRenderer) renderer;
		// The format provider must be set before the four paint setters, because each
		// BridgeBarRenderer paint setter passes its paint through this provider and would fail on
		// a null one.
		bridgeRenderer.setFormatProvider(
				new GeneralItemFormatProvider(chart, (SytalinCategoryDataset) categoryPlot.getDataset(index), getSelection()));
		bridgeRenderer.setFirstBarPaint(getChartType().getFirstBarPaint());
		bridgeRenderer.setLastBarPaint(getChartType().getLastBarPaint());
		bridgeRenderer.setPositiveBarPaint(getChartType().getPositiveBarPaint());
		bridgeRenderer.setNegativeBarPaint(getChartType().getNegativeBarPaint());
		bridgeRenderer.setDrawConnectors(getChartType().isDrawConnectors());
		// Vertical bars put positive labels just above the bar and negative labels just below it;
		// horizontal bars put them to the right and to the left instead.
		if (getChartType().getOrientation() == I2dChartType.Orientation.Vertical) {
			ItemLabelPosition position1 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER);
			renderer.setBasePositiveItemLabelPosition(position1);
			ItemLabelPosition position2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER);
			renderer.setBaseNegativeItemLabelPosition(position2);
		} else {
			ItemLabelPosition position1 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT);
			renderer.setBasePositiveItemLabelPosition(position1);
			ItemLabelPosition position2 = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT);
			renderer.setBaseNegativeItemLabelPosition(position2);
		}
	}

	@Override
	protected JFreeChart createChart() {
		CategoryAxis domainAxis = AxisFactory.createCategoryAxis();
		// Dataset, range axis and renderer start as null; the range axis is added afterwards by
		// createRangeAxis at index 0 on the top or left edge.
		SytalinOffsetAxisCategoryPlot plot = new SytalinOffsetAxisCategoryPlot(null, domainAxis, null, null);
		plot.setDrawAxisOverDataItems(true);

		JFreeChart localChart = new JFreeChart(plot);
		localChart.setBackgroundPaint(Color.WHITE);
		localChart.removeLegend();
		createRangeAxis(plot, 0, AxisLocation.TOP_OR_LEFT);
		return localChart;
	}

	@Override
	protected BridgeChartType getChartType() {
		return (BridgeChartType) super.getChartType();
	}

	@Override
	protected String getInvalidGraphExplanation(QChartDataSource data) {
		// A bridge chart allows only one series, so two or more get a specific message; otherwise
		// the base checks decide.
		if (data.getSeriesCount() > 1) {
			return Messages.getString("BridgeChartRenderer_MultipleColumnError");
		}
		return super.getInvalidGraphExplanation(data);
	}
}
