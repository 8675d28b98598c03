package com.sytalin.chart2d.ui.internal.render.category;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;

/**
 * An interface that contains functionality for rendering bridge connectors between bars.
 */
public interface ConnectorRenderer {
	/**
	 * A basic 'dashed' connector {@link Stroke}. This is used when {@link #getConnectorStroke()} is not overridden by
	 * an implementation.
	 */
	public static final Stroke CONNECTOR_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
			10.0f, new float[] { 2.0f, 2.0f }, 0.0f);

	/**
	 * Retrieves the value indicating whether or not bridge lines should be drawn between the bars in the chart. The
	 * returned value is used when drawing connectors between each bar.
	 *
	 * @return The value indicating whether or not bridge lines should be drawn between the bars in the chart.
	 *
	 * @see #drawConnector(Graphics2D, Rectangle2D, CategoryPlot, CategoryAxis, ValueAxis, int, int, double)
	 */
	boolean isDrawConnectors();

	/**
	 * Retrieves the {@link Paint} instance which should be used when drawing the connector lines.
	 *
	 * @return The {@link Paint} instance which should be used when drawing the connector lines.
	 *
	 * @see #drawConnector(Graphics2D, Rectangle2D, CategoryPlot, CategoryAxis, ValueAxis, int, int, double)
	 */
	default Paint getConnectorColor() {
		// Gray is the default. Implementations may override this.
		return Color.GRAY;
	}
	
	/**
	 * Retrieves the {@link Stroke} instance which should be used when drawing the connector lines.
	 *
	 * @return The {@link Stroke} instance which should be used when drawing the connector lines.
	 *
	 * @see #drawConnector(Graphics2D, Rectangle2D, CategoryPlot, CategoryAxis, ValueAxis, int, int, double)
	 */
	default Stroke getConnectorStroke() {
		return CONNECTOR_STROKE;
	}
	/**
	 * Renders the bridge line connecting a bar with the next one in the chart, at the height of the running total.
	 *
	 * @param g2
	 *            The graphics instance.
	 * @param dataArea
	 *            The data area.
	 * @param plot
	 *            The plot.
	 * @param domainAxis
	 *            The domain axis.
	 * @param rangeAxis
	 *            The range axis.
	 * @param column
	 *            The category index (zero-based).
	 * @param columnCount
	 *            The number of categories within the chart.
	 * @param seriesRunningTotal
	 *            The currently running total for the series.
	 * 
	 */
	default void drawConnector(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis,
			ValueAxis rangeAxis, int column, int columnCount, double seriesRunningTotal) {
		// The line runs from the end of this category to the start of the next one, so it only
		// spans the gap between the two bars.
		double domainAxisStart = domainAxis.getCategoryEnd(column, columnCount, dataArea,
				plot.getDomainAxisEdge());
		double domainAxisEnd = domainAxis.getCategoryStart(column + 1, columnCount, dataArea,
				plot.getDomainAxisEdge());
		// The running total is converted to a screen coordinate along the range axis.
		double rangeAxisLocation = rangeAxis.valueToJava2D(seriesRunningTotal, dataArea, plot.getRangeAxisEdge());

		final double x1, x2, y1, y2;
		// In a vertical plot the connector is horizontal at the running total's y. In a horizontal
		// plot it is vertical at the running total's x.
		if (plot.getOrientation() == PlotOrientation.VERTICAL) {
			x1 = domainAxisStart;
			y1 = rangeAxisLocation;
			x2 = domainAxisEnd;
			y2 = y1;
		} else {
			y1 = domainAxisStart;
			x1 = rangeAxisLocation;
			y2 = domainAxisEnd;
			x2 = x1;
		}
		// The paint and stroke are left set on g2. Anything drawn afterwards with the same
		// graphics inherits them.
		g2.setPaint(getConnectorColor());
		g2.setStroke(getConnectorStroke());
		Line2D connector = new Line2D.Double(x1, y1, x2, y2);
		g2.draw(connector);
	}
}
