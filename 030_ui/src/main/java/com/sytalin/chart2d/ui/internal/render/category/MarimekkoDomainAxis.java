package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart2d.ui.internal.AxisFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPosition;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.data.category.CategoryDataset;
import org.jfree.text.TextBlock;
import org.jfree.ui.RectangleEdge;

/**
 * A domain axis for Marimekko charts, where each category's width is proportional to the sum of the values in it
 * relative to other categories.
 */
public class MarimekkoDomainAxis extends AxisFactory.HashableCategoryAxis {
	/**
	 * There are columns + 1 entries. Entry i is the sum of all categories before i and the last
	 * entry is the grand total. For example, sums {2, 3, 5} give {0, 2, 5, 10}.
	 */
	protected double[] categoryCumulativeSums;
	protected double[] categorySums;

	protected double value(CategoryDataset dataset, int row, int col) {
		Number val = dataset.getValue(row, col);
		// Missing values count as 0 toward a category's width.
		return val == null ? 0.0 : val.doubleValue();
	}

	/**
	 * This must run before any position or size method, since those read both arrays, which are
	 * null until then.
	 */
	protected void prepareToRender(SytalinCategoryDataset dataSet) {
		int columns = dataSet.getColumnCount();
		int rows = dataSet.getRowCount();
		categoryCumulativeSums = new double[columns + 1];
		categorySums = new double[columns];
		double priorSum = 0;
		for (int col = 0; col < columns; col++) {
			double catSum = 0;
			for (int row = 0; row < rows; row++) {
				catSum += value(dataSet, row, col);
			}
			categorySums[col] = catSum;
			categoryCumulativeSums[col] = priorSum;
			priorSum += catSum;
		}
		categoryCumulativeSums[columns] = priorSum; // Used by calculateCategorySize()
	}

	@Override
	public double getCategoryStart(int category, int categoryCount, final Rectangle2D area, RectangleEdge edge) {
		// This is the width left for bars after the margins. For example, width 400 with margins
		// 0.05, 0.05 and 0.2 gives 280.
		double area0 = area.getWidth() * (1.0 - getLowerMargin() - getUpperMargin() - getCategoryMargin());
		double categoryGapWidth = calculateCategoryGapSize(categoryCount, area, edge);
		double totalValue = categoryCumulativeSums[categoryCount];
		// This is the width taken by earlier categories. With sums {2, 3, 5} and 280 pixels,
		// category 1 starts 56 pixels in. If all values are zero or missing, the total is 0 and
		// the categories share the width equally.
		double priorBars = totalValue == 0 ? area0 * category / categoryCount
				: area0 * categoryCumulativeSums[category] / totalValue;
		return area.getX() + area.getWidth() * getLowerMargin() + categoryGapWidth * category + priorBars;
	}

	@Override
	protected double calculateCategorySize(int categoryCount, Rectangle2D area, RectangleEdge edge) {
		// Sizes depend on the category, so every inherited path that uses this generic size is
		// overridden here instead.
		throw new UnsupportedOperationException("Marimekko charts cannot ask for the size of a generic category");
	}

	protected double calculateCategorySize(int category, int categoryCount, Rectangle2D area) {
		double area0 = area.getWidth() * (1.0 - getLowerMargin() - getUpperMargin() - getCategoryMargin());
		double totalValue = categoryCumulativeSums[categoryCount];
		// For example, category 1 of {2, 3, 5} over 280 pixels is 84 pixels wide.
		return totalValue == 0 ? area0 / categoryCount : area0 * categorySums[category] / totalValue;
	}

	@Override
	public double getCategoryMiddle(int category, int categoryCount, Rectangle2D area, RectangleEdge edge) {
		return getCategoryStart(category, categoryCount, area, edge)
				+ calculateCategorySize(category, categoryCount, area) / 2.0;
	}

	@Override
	public double getCategoryEnd(int category, int categoryCount, Rectangle2D area, RectangleEdge edge) {
		return getCategoryStart(category, categoryCount, area, edge)
				+ calculateCategorySize(category, categoryCount, area);
	}

	/** Creates a stacked bar renderer whose bar widths follow this axis' category sizes. */
	public SytalinStackedBarRenderer createRenderer() {
		return new SytalinStackedBarRenderer() {
			@Override
			protected double getBarWidth(int column, CategoryItemRendererState state, CategoryAxis domainAxis,
					int categoryCount, Rectangle2D area, RectangleEdge edge) {
				return MarimekkoDomainAxis.this.calculateCategorySize(column, categoryCount, area);
			}
		};
	}

	/**
	 * Re-calculates the ticks for the domain axis.
	 *
	 * @param g2
	 *            the graphics device.
	 * @param state
	 *            the axis state.
	 * @param dataArea
	 *            the area in which the data should be drawn.
	 * @param edge
	 *            the axis location.
	 *
	 * @return A list of ticks.
	 */
	@Override
	public List<Tick> refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge) {
		List<Tick> ticks = new ArrayList<>();
		// if the axis has no space, there is no point in creating ticks...
		if (dataArea.getHeight() <= 0.0 || dataArea.getWidth() < 0.0) {
			return ticks;
		}
		g2.setFont(getTickLabelFont());
		CategoryPlot plot = (CategoryPlot) getPlot();
		List<Comparable<?>> categories = ObjectUtilities.cast(plot.getCategoriesForAxis(this));
		double max = 0.0;
		if (categories != null) {
			CategoryLabelPosition position = getCategoryLabelPositions().getLabelPosition(edge);

			// this algorithm is O(n)
			int spacing = calculateTickSpacing(dataArea.getWidth(), categories, position);
			if (AxisFactory.spacing(this).isAutoGridSpacing()) {
				AxisFactory.spacing(this).setGridSpacing(spacing);
			}

			int categoryIndex = 0;
			for (Comparable<?> category : categories) {
				float mid = (float) getCategoryMiddle(categoryIndex, categories.size(), dataArea, edge);
				// Only every spacing-th category gets its text. The others still get a tick, with
				// an empty label.
				TextBlock label = createLabel(categoryIndex % spacing == 0 ? category : "", mid, edge, g2);
				max = Math.max(max, calculateTextBlockWidth(label, position, g2));
				ticks.add(new CategoryTick((Comparable) category, label, position.getLabelAnchor(),
						position.getRotationAnchor(), position.getAngle()));
				categoryIndex++;
			}
		}
		// The widest label is recorded so the axis can reserve room for it.
		state.setMax(max);
		return ticks;
	}

	/** Determines how many categories lie between two labelled ticks. */
	protected int calculateTickSpacing(double overallWidth, List<Comparable<?>> categories,
			CategoryLabelPosition position) {
		if (AxisFactory.spacing(this).isAutoTickSpacing()) {
			double w = overallWidth / categories.size();
			double a = Math.max(1.0 - Math.cos(position.getAngle()), 0.6);
			// The angle is in radians. For example, width 400 over 40 categories gives w = 10. At
			// angle 0, a = 0.6, and 20 / 10 / 0.6 = 3.33, which rounds up to a label every 4th
			// category.
			int spacing = (int) Math.ceil(20.0 / w / a);
			AxisFactory.spacing(this).setTickSpacing(spacing);
			return spacing;
		} else {
			// Manual spacing is kept at 1 or more, because refreshTicks takes the index modulo it.
			return Math.max((int) AxisFactory.spacing(this).getTickSpacing(), 1);
		}
	}
}
