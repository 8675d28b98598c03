package com.sytalin.chart2d.ui.internal.render.category;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;

/**
 * Stacked bridge (waterfall) bars: each column's stack starts where the previous columns' values
 * add up to, and a connector line can join each stack's end to the next column.
 */
public class StackedBridgeBarRenderer extends SytalinStackedBarRenderer implements ConnectorRenderer
{
	private boolean drawConnectors;

	public StackedBridgeBarRenderer()
	{
		super();
	}

	public StackedBridgeBarRenderer(double xOffset, double yOffset)
	{
		super(xOffset, yOffset);
	}

	public void setDrawConnectors(boolean flag)
	{
		drawConnectors = flag;
		fireChangeEvent();
	}

	public boolean isDrawConnectors()
	{
		return drawConnectors;
	}

	/**
	 * @return the sum of the drawn values of the column
	 */
	private double getColumnSum(CategoryDataset dataset, int column)
	{
		double sum = 0;
		for (double value : getStackValues(dataset, column))
			if (!Double.isNaN(value))
				sum += value;
		return sum;
	}

	@Override
	protected double getStackBase(CategoryDataset dataset, int column)
	{
		double base = 0;
		for (int c = 0; c < column; c++)
			base += getColumnSum(dataset, c);
		return base;
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
	{
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);
		if (pass == 0 && row == dataset.getRowCount() - 1 && isDrawConnectors() && column < dataset.getColumnCount() - 1)
			drawConnector(g2, dataArea, plot, domainAxis, rangeAxis, column, dataset.getColumnCount(),
					getStackBase(dataset, column + 1));
	}

	/**
	 * The range covers every stack where it stands, from its base up and down.
	 */
	@Override
	public Range findRangeBounds(CategoryDataset dataset)
	{
		if (dataset == null || dataset.getColumnCount() == 0)
			return null;
		double low = 0;
		double high = 0;
		double base = 0;
		for (int column = 0; column < dataset.getColumnCount(); column++) {
			double up = base;
			double down = base;
			for (double value : getStackValues(dataset, column))
				if (!Double.isNaN(value)) {
					if (value >= 0)
						up += value;
					else
						down += value;
				}
			low = Math.min(low, down);
			high = Math.max(high, up);
			base = up + down - base;
		}
		return new Range(low, high);
	}
}
