/*
 * Maps a chart type's type string to a newly built renderer and binds that renderer to the given
 * chart context. Each recognized string creates a fresh renderer instance, and several strings
 * share one renderer class. Unrecognized strings yield null, and only a renderer that was actually
 * created receives the context through setDefinition.
 */
package com.sytalin.chart2d.ui.internal.render;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.iapi.AbstractChartRendererFactory;
import com.sytalin.chart2d.ui.internal.render.category.AreaPlotRenderer;
import com.sytalin.chart2d.ui.internal.render.category.BarChartRenderer;
import com.sytalin.chart2d.ui.internal.render.category.BoxAndWhiskerPlotRenderer;
import com.sytalin.chart2d.ui.internal.render.category.BridgeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.category.MarimekkoChartRenderer;
import com.sytalin.chart2d.ui.internal.render.category.StackedBridgeChartRenderer;
import com.sytalin.chart2d.ui.internal.render.category.CombinationCategoryPlotRenderer;
import com.sytalin.chart2d.ui.internal.render.category.LineChartRenderer;
import com.sytalin.chart2d.ui.internal.render.category.PiePlotRenderer;
import com.sytalin.chart2d.ui.internal.render.category.RadarPlotRenderer;
import com.sytalin.chart2d.ui.internal.render.category.StackedBarChartRenderer;
import com.sytalin.chart2d.ui.internal.render.xy.BubbleChartRenderer;
import com.sytalin.chart2d.ui.internal.render.xy.LinePlotRenderer;
import com.sytalin.chart2d.ui.internal.render.xy.PolarPlotRenderer;

/**
 * This is a simple class used to create the appropriate renderers to render the
 * popular chart types.
 * 
 * A factory for creating chart renderers as needed.
 */
public class JFreeChartRendererFactory extends AbstractChartRendererFactory
		implements IChartRendererFactory {
	/**
	 * Matching is exact and case-sensitive, so "bar" or "Stacked bar" fall through every branch
	 * and the method returns null.
	 */
	public IChartRenderer createChartRenderer(IChartType type,
			QChartContext chart) {
		IChartRenderer renderer = null;

		// The type string must be non-null, because equals is called on it directly.
		String typeString = type.getType();

		if (typeString.equals("Whisker")) {
			renderer = new BoxAndWhiskerPlotRenderer();
		} else if (typeString.equals("Bubble")) {
			renderer = new BubbleChartRenderer();
		} else if (typeString.equals("Bar")
				|| typeString.equals("StatisticalBar")) {
			renderer = new BarChartRenderer();
		} else if (typeString.equals("StatisticalLine")
				|| typeString.equals("Line")) {
			renderer = new LineChartRenderer();
		} else if (typeString.equals("StatisticalPlot")
				|| typeString.equals("Plot")) {
			renderer = new LinePlotRenderer();
		} else if (typeString.equals("Scatter")) {
			// "Scatter" reuses the same renderer class as "Plot" and "StatisticalPlot", so any
			// difference between them must come from the chart definition rather than the
			// renderer.
			renderer = new LinePlotRenderer();
		} else if (typeString.equals("Pie")) {
			renderer = new PiePlotRenderer();
		} else if (typeString.equals("Radar")
				|| typeString.equals("Area Radar")) {
			// One renderer that supports both radar and area radar charts
			renderer = new RadarPlotRenderer();
		} else if (typeString.equals("BarLineArea")) {
			renderer = new CombinationCategoryPlotRenderer();
		} else if (typeString.equals("Stacked Bar")) {
			renderer = new StackedBarChartRenderer();
		} else if (typeString.equals("Area")) {
			// The constructor flag selects stacking: false here for "Area", true below for
			// "Stacked Area".
			renderer = new AreaPlotRenderer(false);
		} else if (typeString.equals("Stacked Area")) {
			renderer = new AreaPlotRenderer(true);
		} else if (typeString.equals("Polar")) {
			renderer = new PolarPlotRenderer();
		} else if (typeString.equals("Bridge")) {
			renderer = new BridgeChartRenderer();
		} else if (typeString.equals("StackedBridge")) {
			renderer = new StackedBridgeChartRenderer();
		} else if (typeString.equals("Marimekko")) {
			renderer = new MarimekkoChartRenderer();
		}

		// This check keeps an unknown type from failing here; callers must handle the null return
		// themselves.
		if (renderer != null) {
			// The context is bound before the renderer is returned, so callers receive a renderer
			// that already knows its chart.
			renderer.setDefinition(chart);
		}

		return renderer;
	}
}
