package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart2d.ui.internal.RangeInfoDataset;
import com.sytalin.chart2d.ui.internal.RangeLabelHeadroom;
import com.sytalin.chart2d.ui.internal.RendererUtilities;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.CategoryDataset;

/**
 * How a value-axis chart's data-label anchor position and value range are derived for a given data point. This differs
 * per renderer family.
 */
public interface RangeLabelGeometry {

	/**
	 * The data value at which the per-point label anchor sits.
	 *
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 *
	 * @return the anchor point's value.
	 */
	double labelAnchorValue(CategoryDataset dataSource, int row, int column);

	/**
	 * A renderer-specific amount of extra axis reach beyond a point's data value, required by the labels, if any, that
	 * are placed outside their point.
	 *
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 * @param label
	 *            the label text, possibly empty.
	 * @param metrics
	 *            the font metrics.
	 * @param g2
	 *            the graphics context.
	 *
	 * @return the extra reach in pixels, or 0.
	 */
	float labelRangeReach(CategoryDataset dataSource, int row, int column, String label, FontMetrics metrics,
			Graphics2D g2);

	/**
	 * The value axis's not-yet-headroom-extended data range.
	 *
	 * @param dataSource
	 *            the chart data source.
	 *
	 * @return {upper, lower}.
	 */
	double[] dataRange(CategoryDataset dataSource);

	/**
	 * Return the renderer's own geometry, or the defaults for renderers that do not implement this interface.
	 *
	 * @param renderer
	 *            the series renderer.
	 *
	 * @return the label geometry.
	 */
	static RangeLabelGeometry forRenderer(CategoryItemRenderer renderer) {
		// A renderer that implements this interface supplies its own geometry. Any other renderer
		// gets the raw value, its own label positions and the dataset's range bounds.
		if (renderer instanceof RangeLabelGeometry) {
			return (RangeLabelGeometry) renderer;
		} else {
			return new RangeLabelGeometry() {

				@Override
				public double labelAnchorValue(CategoryDataset dataSource, int row, int column) {
					return rawAnchor(dataSource, row, column);
				}

				@Override
				public float labelRangeReach(CategoryDataset dataSource, int row, int column, String label,
						FontMetrics metrics, Graphics2D g2) {
					return outsideReach(renderer, dataSource, row, column, label, metrics, g2);
				}

				@Override
				public double[] dataRange(CategoryDataset dataSource) {
					// The dataset must be a RangeInfoDataset, or the cast throws.
					return bounds(RendererUtilities.getRangeBounds((RangeInfoDataset) dataSource));
				}
			};
		}
	}

	/**
	 * The raw data value at a point (0 for a missing value).
	 *
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 *
	 * @return the value.
	 */
	static double rawAnchor(CategoryDataset dataSource, int row, int column) {
		Number value = dataSource.getValue(row, column);
		return value == null ? 0.0 : value.doubleValue();
	}

	/**
	 * The running total at a series within a stacked series: the sum of the (signed) values of the series up to and
	 * including {@code row} at the same category. Missing values are skipped.
	 *
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 *
	 * @return the cumulative value through {@code row}.
	 */
	static double cumulativeThrough(CategoryDataset dataSource, int row, int column) {
		double running = 0.0;
		// The loop includes row itself. For example, values {3, -1, 4} through row 2 give 6.
		for (int r = 0; r <= row; r++) {
			Number n = dataSource.getValue(r, column);
			if (n != null) {
				running += n.doubleValue();
			}
		}
		return running;
	}

	/**
	 * The same-signed centre of a point within a stacked series: half of its own value past the sum of the preceding
	 * series of the same sign at the same category.
	 *
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 *
	 * @return the segment centre, or 0 for a missing value.
	 */
	static double segmentCentre(CategoryDataset dataSource, int row, int column) {
		Number number = dataSource.getValue(row, column);
		if (number == null) {
			return 0.0;
		}
		double value = number.doubleValue();
		double base = 0.0;
		for (int r = 0; r < row; r++) {
			Number below = dataSource.getValue(r, column);
			// Only earlier values of the same sign form the base, and zero counts as positive. For
			// example, {3, -1, 4} at row 2 gives base 3 and centre 5, while -2 after {3, -1} gives
			// base -1 and centre -2.
			if (below != null && (below.doubleValue() >= 0) == (value >= 0)) {
				base += below.doubleValue();
			}
		}
		return base + value / 2.0;
	}

	/**
	 * The measured label height if the label is placed outside its point, otherwise 0.
	 *
	 * @param renderer
	 *            the series renderer.
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 * @param label
	 *            the label text, possibly empty.
	 * @param metrics
	 *            the font metrics.
	 * @param g2
	 *            the graphics context.
	 *
	 * @return the extra reach in pixels, or 0.
	 */
	static float outsideReach(CategoryItemRenderer renderer, CategoryDataset dataSource, int row, int column,
			String label, FontMetrics metrics, Graphics2D g2) {
		// Labels anchored inside their point need no extra axis reach.
		return reservesHeadroom(renderer, dataSource, row, column)
				? RangeLabelHeadroom.measuredLabelHeight(label, metrics, g2) : 0.0f;
	}

	/**
	 * Whether the label of the series/category is anchored beyond its data value. Negative values consult the
	 * negative-label position. A missing position reserves no headroom.
	 *
	 * @param renderer
	 *            the series renderer.
	 * @param dataSource
	 *            the chart data source.
	 * @param row
	 *            the series index.
	 * @param column
	 *            the category index.
	 *
	 * @return {@code true} if the label can extend past its point.
	 */
	static boolean reservesHeadroom(CategoryItemRenderer renderer, CategoryDataset dataSource, int row, int column) {
		// A missing value counts as positive, so the positive label position is consulted.
		boolean negative = isNegative(dataSource.getValue(row, column));
		ItemLabelPosition position = negative ? renderer.getNegativeItemLabelPosition(row, column)
				: renderer.getPositiveItemLabelPosition(row, column);
		return position != null && RangeLabelHeadroom.reservesHeadroom(position.getItemLabelAnchor());
	}

	/**
	 * @return {@code true} if the value is a negative number.
	 */
	static boolean isNegative(Number value) {
		// Both null and NaN count as not negative.
		return value != null && value.doubleValue() < 0.0;
	}

	/**
	 * Replaces the unresolved-series +/- Infinity that can reach the axis bounds when no series data is defined.
	 *
	 * @param axisBounds
	 *            the axis bounds.
	 *
	 * @return {upper, lower}, with infinities replaced by zero.
	 */
	static double[] bounds(IHasAxisBoundsInfo.AxisBounds axisBounds) {
		double top = axisBounds.upperBound;
		double bottom = axisBounds.lowerBound;
		// The order is {upper, lower}. Only infinities are replaced, so a NaN bound passes through
		// unchanged.
		return new double[] { Double.isInfinite(top) ? 0.0 : top, Double.isInfinite(bottom) ? 0.0 : bottom };
	}
}
