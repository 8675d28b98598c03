/*
 * Answers hit-testing and geometry questions about a rendered category plot: which series point
 * lies under a screen location, where a point is drawn, what its tooltip says, and the shapes of
 * axes, axis titles and category labels. Most answers are read from the inherited rendering info,
 * either its entity collection or the AxisRenderingInfo found for a given axis. When no info
 * exists, the methods return empty rectangles, empty lists or null. The X axis identifier selects
 * the domain axis, and any other identifier selects the range axis at its index. Series indexes
 * come from getSeriesIndex, and point indexes are dataset column indexes.
 */
package com.sytalin.chart2d.ui.internal.render.category;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart2d.ui.iapi.QCategoryPlotReporter;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart2d.ui.internal.MappedEntityCollection;
import com.sytalin.chart2d.ui.internal.render.JFreeChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import com.sytalin.chart2d.ui.internal.AxisRenderingInfo;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleEdge;

public class CategoryPlotReporter extends JFreeChartReporter implements QCategoryPlotReporter {

	public CategoryPlotReporter(JFreeChart chart, QChartContext subxChart) {
		super(chart, subxChart);
	}

	protected CategoryPlot getPlot() {
		return this.getChart().getCategoryPlot();
	}

	@Override
	public int getSeriesIndex(Dataset dataset, Comparable<?> rowKey) {
		SytalinCategoryDataset ds = (SytalinCategoryDataset) dataset;
		// Dataset rows are not series indexes. The row found for the key is passed through the
		// dataset's own mapping. Any dataset other than SytalinCategoryDataset fails the cast.
		return ds.mapDatasetRowToSeries(ds.getRowIndex(rowKey));
	}

	@Override
	public int getPointIndex(Dataset dataset, Comparable<?> columnKey) {
		return ((CategoryDataset) dataset).getColumnIndex(columnKey);
	}

	/**
	 * With horizontal orientation the categories run along the vertical axis, so the plot is
	 * reported as inverted.
	 */
	@Override
	protected boolean isInverted() {
		if (getPlot().getOrientation() == PlotOrientation.HORIZONTAL) {
			return true;
		}
		return false;
	}

	/**
	 * Only the X (category) axis is listed, matching getAxisLabelShape, which returns null for
	 * every other axis.
	 */
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		return Collections.singletonList(AxisIdentifier.cXAxis);
	}

	/**
	 * Returns the slot of one category label on the domain axis, or null when the plot or data
	 * area is not yet known. Vertical example: v0=100, v1=140, axis area y=300 and height 50,
	 * label height 20 gives the rectangle (100, 301, 40, 28). That leaves a 1-pixel gap at the top
	 * and drops the title band plus one more pixel.
	 */
	public Shape getAxisLabelShape(AxisIdentifier axisId, int columnIndex) {
		if (!axisId.matches(AxisIdentifier.cXAxis)) {
			return null;
		}
		Rectangle2D dataArea = info.getPlotInfo().getDataArea();
		Rectangle2D plotArea = info.getPlotInfo().getPlotArea();
		if (dataArea == null || plotArea == null) {
			return null;
		}
		Rectangle2D axisArea;
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, getPlot().getDomainAxis());
		if (axisInfo != null) {
			axisArea = axisInfo.getAxisArea();
		} else {
			// no rendering info for the axis: estimate its area from the plot and data areas
			if (getPlot().getOrientation() == PlotOrientation.HORIZONTAL) {
				axisArea = new Rectangle2D.Double(plotArea.getMinX(), plotArea.getMinY(), dataArea.getMinX()
						- plotArea.getMinX(), plotArea.getHeight());
			} else {
				axisArea = new Rectangle2D.Double(plotArea.getMinX(), dataArea.getMaxY(), plotArea.getWidth(), plotArea
						.getMaxY()
						- dataArea.getMaxY());
			}
		}
		// The axis label area is the title band. It is excluded from the slot, and it counts as
		// zero when the axis area was estimated.
		double labelWidth = axisInfo != null ? axisInfo.getLabelArea().getWidth() : 0;
		double labelHeight = axisInfo != null ? axisInfo.getLabelArea().getHeight() : 0;
		CategoryAxis axis = getPlot().getDomainAxis();
		CategoryDataset dataset = getPlot().getDataset();
		// v0 and v1 are the pixel bounds of this category along the data area, measured among all
		// dataset columns on the domain axis edge.
		double v0 = axis.getCategoryStart(columnIndex, dataset.getColumnCount(), dataArea, getPlot().getDomainAxisEdge());
		double v1 = axis.getCategoryEnd(columnIndex, dataset.getColumnCount(), dataArea, getPlot().getDomainAxisEdge());
		Rectangle2D area = null;
		if (getPlot().getOrientation() == PlotOrientation.HORIZONTAL) {
			area = new Rectangle2D.Double(axisArea.getX()
					+ labelWidth + 2, v0, axisArea
					.getWidth()
					- labelWidth - 2, v1 - v0);
		} else {
			area = new Rectangle2D.Double(v0, axisArea.getY() + 1, v1 - v0, axisArea.getHeight()
					- (2 + labelHeight));
		}
		return area;
	}

	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		if (!axisId.matches(AxisIdentifier.cXAxis)) {
			return Collections.emptyList();
		}
		// Holds one wrapper per dataset column, with the column as its index. A shape is null
		// wherever getAxisLabelShape could not compute it.
		List<AxisLabelShapeWrapper> list = CollectionUtilities.createArrayList();
		int end = getPlot().getDataset().getColumnCount();
		for (int ct = 0; ct < end; ct++) {
			AxisLabelShapeWrapper lsw = new AxisLabelShapeWrapper(getAxisLabelShape(axisId, ct), ct, axisId);
			list.add(lsw);
		}
		return list;
	}

	/**
	 * Returns the axis area padded by 3 pixels on each side, so a 10x20 area at (50,60) becomes
	 * 16x26 at (47,57). Without rendering info it returns an empty rectangle at the origin.
	 */
	public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null) {
			return new Rectangle(0, 0, 0, 0);
		}
		Rectangle rect = axisInfo.getAxisArea().getBounds();
		rect.grow(3, 3);
		return rect;
	}

	/**
	 * Without rendering info for the axis, an empty rectangle at the origin stands in for the
	 * title.
	 */
	public Shape getAxisTitleShape(AxisIdentifier axisId) {
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null) {
			return new Rectangle(0, 0, 0, 0);
		}
		return axisInfo.getLabelArea().getBounds();
	}

	/**
	 * Lists the domain axis title first, then the range axis titles in index order. Axes without
	 * rendering info are skipped, so list positions need not match axis indexes. The index -1
	 * marks these entries as titles rather than categories.
	 */
	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		List<AxisLabelShapeWrapper> list = CollectionUtilities.createArrayList();
		Axis axis = getPlot().getDomainAxis();
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo != null) {
			Rectangle rect = axisInfo.getLabelArea().getBounds();
			list
					.add(new AxisLabelShapeWrapper(rect, -1,
							new AxisIdentifier(AxisIdentifier.Axis.xAxis)));
		}
		for (int ct = 0; ct < getPlot().getRangeAxisCount(); ct++) {
			axis = getPlot().getRangeAxis(ct);
			axisInfo = AxisRenderingInfo.find(info, axis);
			if (axisInfo != null) {
				Rectangle rect = axisInfo.getLabelArea().getBounds();
				list.add(new AxisLabelShapeWrapper(rect, -1,
						new AxisIdentifier(AxisIdentifier.Axis.yAxis, ct)));
			}
		}
		return list;
	}

	/**
	 * The selection shape is the padded bounding rectangle, not the raw axis area.
	 */
	@Override
	public Shape getAxisSelectionShape(AxisIdentifier axisId) {
		return getAxisBoundingRectangle(axisId);
	}

	public List<Point> getAxisEndPoints(AxisIdentifier axisId) {
		return getAxisSelectionEndPoints(axisId);
	}

	/**
	 * Returns the two corners of the axis area on the side facing the data area. A BOTTOM axis
	 * gives its top-left and top-right corners, and a LEFT axis gives its top-right and
	 * bottom-right corners. With no rendering info the list is empty.
	 */
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId) {
		Axis axis = null;
		RectangleEdge edge;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
			edge = getPlot().getDomainAxisEdge();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
			edge = getPlot().getRangeAxisEdge(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null) {
			return Collections.emptyList();
		}
		Rectangle bounds = axisInfo.getAxisArea().getBounds();
		ArrayList<Point> list = new ArrayList<Point>();
		if (edge == RectangleEdge.RIGHT || edge == RectangleEdge.BOTTOM) {
			list.add(new Point(bounds.x, bounds.y));
		}
		if (edge == RectangleEdge.LEFT || edge == RectangleEdge.BOTTOM) {
			list.add(new Point(bounds.x + bounds.width, bounds.y));
		}
		if (edge == RectangleEdge.RIGHT || edge == RectangleEdge.TOP) {
			list.add(new Point(bounds.x, bounds.y + bounds.height));
		}
		if (edge == RectangleEdge.LEFT || edge == RectangleEdge.TOP) {
			list.add(new Point(bounds.x + bounds.width, bounds.y + bounds.height));
		}
		return list;
	}

	/**
	 * Returns the corners of the title area padded by 3 pixels, computed the same way as the
	 * bounding rectangle.
	 */
	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) {
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null) {
			return Collections.emptyList();
		}
		Rectangle rect = axisInfo.getLabelArea().getBounds();
		rect.grow(3, 3);
		return GeometryUtilities.getVertices(rect);
	}

	/**
	 * Looks up the entity in one of two ways. A MappedEntityCollection is asked directly by series
	 * and point. Any other collection is scanned, and each CategoryItemEntity's row and column
	 * keys are mapped back to indexes. The result is the centre of the entity's bounds, or null if
	 * no entity matches.
	 */
	@Override
	public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
		EntityCollection entityCollection = info.getEntityCollection();
		if (!(entityCollection instanceof MappedEntityCollection)) {
			// The scan returns the first matching entity, so duplicates later in the collection
			// are never reached.
			for (Iterator iterator = entityCollection.iterator(); iterator.hasNext();) {
				ChartEntity entity = (ChartEntity) iterator.next();
				if (entity instanceof CategoryItemEntity) {
					CategoryItemEntity cie = (CategoryItemEntity) entity;
					int series = getSeriesIndex(cie.getDataset(), cie.getRowKey());
					if (seriesIndex == series
							&& pointIndex == getPointIndex(cie.getDataset(), cie.getColumnKey())) {
						return new Point2D.Double(cie.getArea().getBounds2D().getCenterX(), cie.getArea().getBounds2D().getCenterY());
					}
				}
			}
			return null;
		}
		ChartEntity entity = ((MappedEntityCollection) entityCollection).getChartEntity(seriesIndex, pointIndex);
		if (entity instanceof CategoryItemEntity) {
			return new Point2D.Double(entity.getArea().getBounds2D().getCenterX(), entity.getArea().getBounds2D().getCenterY());
		}
		return null;
	}

	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
		// Only a CategoryItemEntity under the point yields a SeriesPoint; any other entity, or
		// none, gives null.
		ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
		if (entity instanceof CategoryItemEntity) {
			CategoryItemEntity cie = (CategoryItemEntity) entity;
			int series = getSeriesIndex(cie.getDataset(), cie.getRowKey());
			return new SeriesPoint(series, getPointIndex(cie.getDataset(), cie.getColumnKey()));
		}
		return null;
	}

	@Override
	public String getToolTipText(Point point) {
		ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
		return entity instanceof CategoryItemEntity ? getToolTipText((CategoryItemEntity) entity) : null;
	}

	public EntityCollection getChartEntities() {
		return info.getEntityCollection();
	}

	/**
	 * Builds an HTML tooltip with a bold heading followed by the value. The value is formatted
	 * with the number format of the Y axis that the series' format names.
	 */
	public String getToolTipText(CategoryItemEntity cie) {
		String text = null;
		{
			int series = getSeriesIndex(cie.getDataset(), cie.getRowKey());
			int pt = getPointIndex(cie.getDataset(), cie.getColumnKey());

			// The format stays null unless the series format is a QGeneralSeriesFormat whose axis
			// format is numeric. In that case the value falls back to toString.
			INumberFormat format = null;
			ISeriesFormat seriesFormat = subxChart.getSeriesFormat(series);
			if (seriesFormat instanceof QGeneralSeriesFormat) {
				int axis = ((QGeneralSeriesFormat) seriesFormat).getAxisIndex();
				IAxisFormat axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.getYAxis(axis));
				if (axisFormat instanceof QNumberAxisFormat) {
					format = ((QNumberAxisFormat) axisFormat).getNumberFormat();
				}
			}
			String pointLabel = cie.getColumnKey().toString();
			String seriesLabel = cie.getRowKey().toString();
			// The value is read by the dataset row of the row key, not by the mapped series index,
			// because the dataset itself is indexed by rows.
			Number value = cie.getDataset().getValue(cie.getDataset().getRowIndex(cie.getRowKey()), pt);
			// Both labels non-empty fill the message template with series and category. Only a
			// series label shows that label alone. Otherwise the category label is shown, even if
			// it is empty.
			if (seriesLabel.length() > 0 && pointLabel.length() > 0) {
				text = getHTMLPrefix()
						+ "<b>"
						+ Printf.format(Messages.getString("CategoryPlotReporter_DefaultChartTooltip"),
								new Object[] { seriesLabel, pointLabel }) + "</b>";
			} else if (seriesLabel.length() > 0) {
				text = getHTMLPrefix() + "<b>" + seriesLabel + "</b>";
			} else {
				text = getHTMLPrefix() + "<b>" + pointLabel + "</b>";
			}
			// A null value adds no second line, so the tooltip is the heading alone.
			if (value != null) {
				text += "<br/>" + (format != null ? format.format(value.doubleValue()) : value.toString());
			}
		}
		return text;
	}

	@Override
	protected int getRangeAxisCount() {
		return getPlot().getRangeAxisCount();
	}

	/**
	 * The X identifier maps to the domain axis, and every other identifier maps to the range axis
	 * at its index.
	 */
	@Override
	protected Axis getAxis(AxisIdentifier ident) {
		if (ident.matches(AxisIdentifier.cXAxis)) {
			return getPlot().getDomainAxis();
		}
		return getPlot().getRangeAxis(ident.getIndex());
	}
}
