/*
 * Renders Marimekko charts as stacked bars whose column widths follow each column's share of the
 * grand total, using a MarimekkoDomainAxis that must compute its sums in prepareToRender before
 * any width is requested.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.api.QChartDataSource;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.ui.RectangleEdge;

/**
 * Renders Marimekko charts
 *
 */
public class MarimekkoChartRenderer extends StackedBarChartRenderer {
	@Override
	protected SytalinStackedBarRenderer createBarRenderer(double xOffset, double yOffset) {
		return new SytalinStackedBarRenderer() {
			@Override
			protected double getBarWidth(int column, CategoryItemRendererState state, CategoryAxis domainAxis,
					int categoryCount, Rectangle2D area, RectangleEdge edge) {
				// Width comes from the axis sums: with column sums {2, 3, 5} and 280 usable
				// pixels, column 1 gets 84 pixels. The cast relies on createDomainAxis below.
				return ((MarimekkoDomainAxis) domainAxis).calculateCategorySize(column, categoryCount, area);
			}

			@Override
			protected boolean drawVerticalStackInverted() {
				return true;
			}

			@Override
			protected double preconvertValue(double value) {
				// Each value v is passed on as 1 - v, so 0.25 becomes 0.75, together with the
				// inverted vertical stack above.
				return 1 - value;
			}
		};
	}

	@Override
	protected void synchronizeAxes(QChartDataSource data) {
		super.synchronizeAxes(data);
		// Hide the domain axis tick marks
		localChart.getCategoryPlot().getDomainAxis().setTickMarksVisible(false);
	}

	@Override
	protected void prepareToRender(QChartDataSource data) {
		super.prepareToRender(data);
		CategoryPlot plot = localChart.getCategoryPlot();
		// This brings the domain axis to rendering state
		((MarimekkoDomainAxis) plot.getDomainAxis()).prepareToRender((SytalinCategoryDataset) plot.getDataset());
	}

	@Override
	protected CategoryAxis createDomainAxis() {
		return new MarimekkoDomainAxis();
	}

	@Override
	protected void calculateMargins(QChartDataSource data) {
		super.calculateMargins(data);
		// Overwrite defaults for Marimekko charts
		lowerMargin = 0.0;
		upperMargin = 0.0;
	}
}
