/*
 * Draws stacked bars on StackedBarRenderer3D but replaces its drawing. drawItem ignores every row
 * except a column's last, then stacks the column's values from getStackValues, starting at
 * getStackBase, into one rectangle per row. Pass 0 fills those rectangles, adding 3D right and top
 * faces when offsets are set, and pass 1 draws the item labels over all bars. Fills, outlines and
 * strokes come from a GeneralItemFormatProvider, which setFormatProvider must supply before
 * drawing. The protected hooks are the points that subclasses override.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.iapi.QItemLabelRenderer;
import com.sytalin.chart2d.ui.internal.Face;
import com.sytalin.chart2d.ui.internal.RendererUtilities;
import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.data.DataUtilities;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Stacked bar renderer (flat, or 3D with offsets) whose fills and outlines come from the format
 * provider. Each column's stack is drawn when its last row comes up: positive values stack up
 * from the base, negative ones down. Subclasses can set each bar's width, map the values before
 * they reach the axis and start a column's stack elsewhere.
 */
public class SytalinStackedBarRenderer extends StackedBarRenderer3D implements QItemLabelRenderer
{
	private GeneralItemFormatProvider formatProvider;

	private Paint itemLabelLinePaint = Color.black;
	private Paint itemLabelBackground = Color.white;
	private Stroke itemLabelLineStroke;

	public SytalinStackedBarRenderer()
	{
		this(0, 0);
	}

	public SytalinStackedBarRenderer(double xOffset, double yOffset)
	{
		super(xOffset, yOffset);
		// Outlines are on by default; drawBar still asks the provider whether each item's outline
		// shows.
		setDrawBarOutline(true);
	}

	public void setFormatProvider(GeneralItemFormatProvider provider)
	{
		if (provider == null)
			throw new IllegalArgumentException("Format provider cannot be null.");
		formatProvider = provider;
	}

	/**
	 * @return the width of the bars of the column
	 */
	protected double getBarWidth(int column, CategoryItemRendererState state, CategoryAxis domainAxis,
			int categoryCount, Rectangle2D area, RectangleEdge edge)
	{
		// By default every column uses the width the superclass worked out in its state.
		return state.getBarWidth();
	}

	/**
	 * @return true to draw the segments of a stack from the last row to the first, for stacks that
	 *         grow downwards
	 */
	protected boolean drawVerticalStackInverted()
	{
		return false;
	}

	/**
	 * @return the value placed on the range axis for a stacked value
	 */
	protected double preconvertValue(double value)
	{
		// Identity by default; the result goes straight to valueToJava2D for both ends of a
		// segment.
		return value;
	}

	/**
	 * @return the value the column's stack starts from
	 */
	protected double getStackBase(CategoryDataset dataset, int column)
	{
		// Zero by default, so positive and negative stacks both start at the axis origin.
		return 0.0;
	}

	/**
	 * @return the values of the column's rows as drawn (a share of the column total when rendering
	 *         as percentages), null for missing or hidden ones
	 */
	protected double[] getStackValues(CategoryDataset dataset, int column)
	{
		// When rendering as percentages, values become shares of the column total: 3, 4 and 2 give
		// a total of 9 and shares of about 0.333, 0.444 and 0.222.
		double total = getRenderAsPercentages() ? DataUtilities.calculateColumnTotal(dataset, column) : 1.0;
		double[] values = new double[dataset.getRowCount()];
		for (int row = 0; row < values.length; row++) {
			Number value = dataset.getValue(row, column);
			// NaN, which drawItem skips, marks a missing value, a hidden series or a zero total,
			// so it never enters the running sums.
			values[row] = value == null || !isSeriesVisible(row) || total == 0 ? Double.NaN : value.doubleValue() / total;
		}
		return values;
	}

	@Override
	public int getPassCount()
	{
		// Bars first, then the labels over all of them.
		return 2;
	}

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass)
	{
		if (formatProvider == null)
			throw new IllegalStateException("Cannot render with a null format provider.");
		// Only the last row draws, and it draws the whole column, so each stack is built once per
		// pass.
		if (row < dataset.getRowCount() - 1)
			return;
		// The area is shrunk by the offsets so that the 3D faces, drawn up and to the right, stay
		// inside the data area.
		Rectangle2D area = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + getYOffset(),
				dataArea.getWidth() - getXOffset(), dataArea.getHeight() - getYOffset());
		boolean vertical = plot.getOrientation() == PlotOrientation.VERTICAL;
		RectangleEdge domainEdge = plot.getDomainAxisEdge();
		RectangleEdge rangeEdge = plot.getRangeAxisEdge();
		int categoryCount = getColumnCount();
		double width = getBarWidth(column, state, domainAxis, categoryCount, area, domainEdge);
		// start is the bar's left (or top) edge: the category's middle less half the width.
		double start = domainAxis.getCategoryMiddle(column, categoryCount, area, domainEdge) - width / 2;

		double[] values = getStackValues(dataset, column);
		Rectangle2D[] bars = new Rectangle2D[values.length];
		// Two running ends start from the same base: positive values grow one and negative values
		// grow the other.
		double positive = getStackBase(dataset, column);
		double negative = positive;
		for (int r = 0; r < values.length; r++) {
			if (Double.isNaN(values[r]))
				continue;
			// With base 0 and values 3, -2 and 4, the segments run 0 to 3, 0 to -2, and 3 to 7.
			double from = values[r] >= 0 ? positive : negative;
			double to = from + values[r];
			if (values[r] >= 0)
				positive = to;
			else
				negative = to;
			double j0 = rangeAxis.valueToJava2D(preconvertValue(from), area, rangeEdge);
			double j1 = rangeAxis.valueToJava2D(preconvertValue(to), area, rangeEdge);
			// Java2D coordinates can run opposite to values, so the rectangle starts at the
			// smaller end and takes the absolute length.
			double low = Math.min(j0, j1);
			double length = Math.abs(j1 - j0);
			bars[r] = vertical ? new Rectangle2D.Double(start, low, width, length)
					: new Rectangle2D.Double(low, start, length, width);
		}
		boolean inverted = drawVerticalStackInverted();
		for (int i = 0; i < bars.length; i++) {
			int r = inverted ? bars.length - 1 - i : i;
			if (bars[r] == null)
				continue;
			// Labels wait for pass 1 so that no later bar covers them; negative values use the
			// negative label position.
			if (pass == 0)
				drawBar(g2, state, dataset, r, column, bars[r]);
			else if (isItemLabelVisible(r, column))
				drawLabel(g2, state, dataset, r, column, bars[r], values[r] < 0);
		}
	}

	private void drawBar(Graphics2D g2, CategoryItemRendererState state, CategoryDataset dataset, int row, int column,
			Rectangle2D bar)
	{
		SubxPaint paint = formatProvider.getPaint(row, column);
		double xo = getXOffset();
		double yo = getYOffset();
		GeneralPath outline = new GeneralPath(bar);
		// Side faces exist only when an offset is set.
		if (xo > 0 || yo > 0) {
			double x1 = bar.getMinX(), y1 = bar.getMinY(), x2 = bar.getMaxX(), y2 = bar.getMaxY();
			GeneralPath right = new GeneralPath();
			// The right face runs up the bar's right edge and across to that edge shifted xo right
			// and yo up; the top face does the same along the top edge.
			right.moveTo(x2, y2);
			right.lineTo(x2, y1);
			right.lineTo(x2 + xo, y1 - yo);
			right.lineTo(x2 + xo, y2 - yo);
			right.closePath();
			GeneralPath top = new GeneralPath();
			top.moveTo(x1, y1);
			top.lineTo(x1 + xo, y1 - yo);
			top.lineTo(x2 + xo, y1 - yo);
			top.lineTo(x2, y1);
			top.closePath();
			fill(g2, RendererUtilities.get3DBarRightPaint((Paint) paint), right);
			fill(g2, RendererUtilities.get3DBarTopPaint((Paint) paint), top);
			g2.setStroke(RendererUtilities.getDefault3DOutlineStroke());
			// Both faces share one outline paint, derived for Face.Right from the paint the
			// SubxPaint gives for the bar.
			g2.setPaint(RendererUtilities.getDefault3DOutlinePaint(paint.getPaint(bar), Face.Right));
			g2.draw(right);
			g2.draw(top);
			// The entity shape covers the faces too, so pointing at a side face hits the item.
			outline.append(right, false);
			outline.append(top, false);
		}
		// The front is filled after the faces, on top of their edges.
		paint.fill(g2, bar);
		if (isDrawBarOutline() && formatProvider.isOutlineVisible(row, column)) {
			g2.setStroke(formatProvider.getOutlineStroke(row, column));
			g2.setPaint(formatProvider.getOutlinePaint(row, column));
			g2.draw(bar);
		}
		EntityCollection entities = state.getEntityCollection();
		if (entities != null)
			addItemEntity(entities, dataset, row, column, outline);
	}

	private static void fill(Graphics2D g2, Paint paint, java.awt.Shape shape)
	{
		// A SubxPaint fills the shape itself; any other Paint goes through the plain Graphics2D
		// fill.
		if (paint instanceof SubxPaint) {
			((SubxPaint) paint).fill(g2, shape);
		} else {
			g2.setPaint(paint);
			g2.fill(shape);
		}
	}

	private void drawLabel(Graphics2D g2, CategoryItemRendererState state, CategoryDataset dataset, int row, int column,
			Rectangle2D bar, boolean negative)
	{
		CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
		if (generator == null)
			return;
		ItemLabelPosition position = negative ? getNegativeItemLabelPosition(row, column)
				: getPositiveItemLabelPosition(row, column);
		// The label anchor is placed relative to the segment's rectangle, not to a single point.
		RendererUtilities.drawItemLabel(g2, generator.generateLabel(dataset, row, column), position,
				RendererUtilities.calculateLabelAnchorPoint(position.getItemLabelAnchor(), bar, getItemLabelAnchorOffset()),
				getItemLabelFont(row, column), getItemLabelPaint(row, column), this, negative, state.getEntityCollection());
	}

	public Paint getItemLabelLinePaint()
	{
		return itemLabelLinePaint;
	}

	public void setItemLabelLinePaint(Paint paint)
	{
		itemLabelLinePaint = paint;
		notifyListeners(new RendererChangeEvent(this));
	}

	public void setItemLabelLineStroke(Stroke stroke)
	{
		itemLabelLineStroke = stroke;
		notifyListeners(new RendererChangeEvent(this));
	}

	public Stroke getItemLabelLineStroke()
	{
		return itemLabelLineStroke;
	}

	public Paint getItemLabelBackground()
	{
		return itemLabelBackground;
	}

	public void setItemLabelBackground(Paint paint)
	{
		itemLabelBackground = paint;
		notifyListeners(new RendererChangeEvent(this));
	}
}
