/*
 * Gives tooltip text for category item entities and the chart's entity collection; the static
 * factory returns the internal CategoryPlotReporter built from a JFreeChart and chart context.
 */
package com.sytalin.chart2d.ui.iapi;

import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart2d.ui.internal.render.category.CategoryPlotReporter;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;

public interface QCategoryPlotReporter {

	String getToolTipText(CategoryItemEntity entity);

	EntityCollection getChartEntities();

	static QCategoryPlotReporter create(JFreeChart jChart, QChartContext chartContext) {
		return new CategoryPlotReporter(jChart, chartContext);
	}
}
