package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.render.iapi.GeneralItemFormatProvider;
import com.sytalin.chart2d.ui.internal.ChartLabelEntity;
import com.sytalin.chart2d.ui.internal.RendererUtilities;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CategoryItemLabelGenerator;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.WaterfallBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.text.TextUtilities;

/**
 * A custom bridge bar renderer with custom paint customization functionality and bridge connector lines support.
 */
@SuppressWarnings("boxing")
public class BridgeBarRenderer extends WaterfallBarRenderer implements ConnectorRenderer {

	/** Whether connector lines are drawn between the bars. */
	protected boolean drawConnectors;

	/**
	 * Stays null until setFormatProvider is called. The four paint setters below dereference it,
	 * so the provider must be set before any of them.
	 */
	private GeneralItemFormatProvider formatProvider;

	/**
	 * Set the provider of paint objects for chart's first/last/positive/negative bar
	 * 
	 * @param formatProvider General item format provider (must not be null).
	 */
	public void setFormatProvider(GeneralItemFormatProvider formatProvider) {
		if (formatProvider == null) {
			throw new IllegalArgumentException("Format provider cannot be null.");
		}
		this.formatProvider = formatProvider;
	}
	/**
	 * Draw a single data item.
	 * 
	 * @param g2
	 *            the graphics device.
	 * @param state
	 *            the renderer state.
	 * @param dataArea
	 *            the area inside the axes.
	 * @param plot
	 *            the plot.
	 * @param domainAxis
	 *            the domain axis.
	 * @param rangeAxis
	 *            the range axis.
	 * @param dataset
	 *            the dataset.
	 * @param row
	 *            the row index (zero-based).
	 * @param column
	 *            the column index (zero-based).
	 * @param pass
	 *            the pass index.
	 */
	@Override
	public void drawItem(final Graphics2D g2, final CategoryItemRendererState state, final Rectangle2D dataArea,
			final CategoryPlot plot, final CategoryAxis domainAxis, final ValueAxis rangeAxis,
			final CategoryDataset dataset, final int row, final int column, final int pass) {
		// The sign is taken before super.drawItem, which advances the series running total. A
		// missing value counts as negative when the running total so far is above zero.
		Number currentBarValue = dataset.getValue(row, column);
		boolean negative = (currentBarValue == null ? state.getSeriesRunningTotal() > 0.0
				: currentBarValue.doubleValue() < 0.0);
		// This draws the bar, appends its entity and updates the running total. The connector and
		// the entity lookup below both depend on this having happened first.
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);

		// check if connector lines should be drawn
		if (isDrawConnectors() && column < (dataset.getColumnCount() - 1)) {
			drawConnector(g2, dataArea, plot, domainAxis, rangeAxis, column, dataset.getColumnCount(),
					state.getSeriesRunningTotal());
		}
		// register the item label bounds as a label entity for AutoSpreading
		if (state.getEntityCollection() == null) {
			return;
		}
		Rectangle2D bar = state.getEntityCollection().getEntity(state.getEntityCollection().getEntityCount() - 1)
				.getArea().getBounds2D();
		// The label side is chosen with the sign captured before drawing, not from the updated
		// running total.
		Shape labelBounds = getItemLabelShape(g2, dataset, row, column, plot, bar, negative);
		if (labelBounds != null) {
			state.getEntityCollection().add(new ChartLabelEntity(labelBounds));
		}
	}

	/**
	 * Return the positive/negative label shape. This method is requested from {@link #drawItem} override to add
	 * AutoSpreading rectangles in entity collection. If this method returns non-null, new ChartLabelEntity will be added
	 * to the collection.
	 *
	 * @param g2
	 *            the graphics target.
	 * @param data
	 *            the dataset.
	 * @param row
	 *            the row.
	 * @param column
	 *            the column.
	 * @param plot
	 *            the plot.
	 * @param bar
	 *            the bounds of the bar.
	 * @param negative
	 *            indicates whether the value is negative.
	 *
	 * @return The shape of the item label (possibly {@code null}).
	 */
	protected Shape getItemLabelShape(final Graphics2D g2, final CategoryDataset data, final int row, final int column,
			final CategoryPlot plot, final Rectangle2D bar, final boolean negative) {

		// Without a generator, or with a null label, no label entity is registered.
		CategoryItemLabelGenerator generator = getItemLabelGenerator(row, column);
		String label = (generator == null ? null : generator.generateLabel(data, row, column));
		if (label == null) {
			return null;
		}
		Font labelFont = getItemLabelFont(row, column);
		// The bounds are measured with the graphics' current font, so the label font must be set
		// first. It is left set on g2 afterwards.
		g2.setFont(labelFont);
		ItemLabelPosition position = (negative ? getNegativeItemLabelPosition(row, column)
				: getPositiveItemLabelPosition(row, column));
		// The anchor is placed against the drawn bar's bounds, on the side chosen by the sign.
		Point2D anchorPoint = RendererUtilities.calculateLabelAnchorPoint(position.getItemLabelAnchor(), bar, getItemLabelAnchorOffset());

		return TextUtilities.calculateRotatedStringBounds(label, g2, (float) anchorPoint.getX(),
				(float) anchorPoint.getY(), position.getTextAnchor(), position.getAngle(),
				position.getRotationAnchor());
	}

	/**
	 * Set a flag that controls whether or not bridge connector lines are drawn between the bars in the chart.
	 * <p>
	 * The default value is {@code false}.
	 * 
	 * @param flag
	 *            {@code true} if bridge lines should be drawn between the bars.
	 * 
	 * @see #isDrawConnectors()
	 */
	public void setDrawConnectors(boolean flag) {
		this.drawConnectors = flag;
		// Notifies listeners so the chart is redrawn with the new setting.
		fireChangeEvent();
	}

	/**
	 * Indicates whether or not bridge lines are drawn between the bars in the chart.
	 *
	 * @return true if bridge lines should be drawn between the bars.
	 * 
	 * @see #setDrawConnectors(boolean)
	 */
	@Override
	public boolean isDrawConnectors() {
		return this.drawConnectors;
	}

	/**
	 * Sets the paint used to fill the first bar in each series within each category. The colour will be automatically
	 * converted in case if item collection is collapsed and shows vertical series gradient.
	 *
	 * @param paint
	 *            the paint (null not permitted).
	 */
	@Override
	public void setFirstBarPaint(Paint paint) {
		// The paint is passed through the format provider. This throws if setFormatProvider has
		// not been called yet.
		super.setFirstBarPaint(formatProvider.applyAutoGradient(paint));
	}

	/**
	 * Sets the paint used to fill the last bar in each series within each category. The colour will be automatically
	 * converted in case if item collection is collapsed and shows vertical series gradient.
	 *
	 * @param paint
	 *            the paint (null not permitted).
	 */
	@Override
	public void setLastBarPaint(Paint paint) {
		super.setLastBarPaint(formatProvider.applyAutoGradient(paint));
	}

	/**
	 * Sets the paint used to fill bars representing a positive change. The colour will be automatically converted in
	 * case if item collection is collapsed and shows vertical series gradient.
	 *
	 * @param paint
	 *            the Paint (null not permitted).
	 *
	 */
	@Override
	public void setPositiveBarPaint(Paint paint) {
		super.setPositiveBarPaint(formatProvider.applyAutoGradient(paint));
	}

	/**
	 * Sets the paint used to fill bars representing a negative change. The colour will be automatically converted in
	 * case if item collection is collapsed and shows vertical series gradient.
	 *
	 * @param paint
	 *            the paint (null not permitted).
	 *
	 */
	@Override
	public void setNegativeBarPaint(Paint paint) {
		super.setNegativeBarPaint(formatProvider.applyAutoGradient(paint));
	}

	/**
	 * Returns a hash code for this instance.
	 *
	 * @return A hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Only drawConnectors is added to the parent hash. This matches equals, which also ignores
		// formatProvider.
		result = prime * result + Objects.hash(this.drawConnectors);
		return result;
	}

	/**
	 * Tests this renderer for equality with an arbitrary object.
	 *
	 * @param obj
	 *            the object ({@code null} permitted).
	 *
	 * @return A boolean.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// obj.getClass() is only reached after super.equals returned true. The exact class check
		// keeps subclasses from ever being equal to this class.
		if (super.equals(obj) && getClass() == obj.getClass()) {
			BridgeBarRenderer other = (BridgeBarRenderer) obj;
			return (this.drawConnectors == other.drawConnectors);
		}
		return false;
	}
}
