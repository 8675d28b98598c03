package com.sytalin.chart2d.ui.internal.render.xy;

import com.sytalin.chart.core.api.AxisIdentifier;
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
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import com.sytalin.chart2d.ui.internal.AxisRenderingInfo;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

/**
 * Implementation of plot layout reporter for XY plots.
 */

public class XYPlotReporter extends JFreeChartReporter {
	
	/**
	 * Create an instance wrapping the given chart.
	 * 
	 * @param chart the chart object.
	 */
	protected XYPlotReporter(JFreeChart chart, QChartContext subxChart) {
		super(chart, subxChart);
	}

	/**
	 * Get the plot.
	 * 
	 * @return the plot.
	 */
	protected XYPlot getPlot() {
		return getChart().getXYPlot();
	}

	/**
	 * Get index of the series with the given key (or -1)
	 * @param dataset 
	 * @param key 
	 * @return the result
	 */
	@Override
	public int getSeriesIndex(Dataset dataset, Comparable<?> key) {
		// The dataset must be an XYDataset, or the cast throws ClassCastException.
		XYDataset ds = (XYDataset) dataset;
		int end = ds.getSeriesCount();
		for (int series = 0; series < end; series++) {
			// Returns the first series whose key equals the given one, or -1 if no series matches.
			if (ds.getSeriesKey(series).equals(key)) {
				return series;
			}			
		}
		return -1;
	}

	/**
	 * Determines if the plot is treated as inverted, which is the case for vertical orientation.
	 * 
	 * @return {@code true} if the plot orientation is vertical, and {@code false} if not.
	 * 
	 */
	@Override
	protected boolean isInverted() {
		// A horizontal orientation is reported as not inverted.
		if (getPlot().getOrientation() == PlotOrientation.VERTICAL) {
			return true;
		}
		return false;
	}
	
	@Override
	public List<AxisIdentifier> getAxes() {
		// The X axis always comes first, followed by one entry per range axis in index order 0 to
		// count-1.
		ArrayList<AxisIdentifier> axisList = new ArrayList<AxisIdentifier>();
		axisList.add(new AxisIdentifier(AxisIdentifier.Axis.xAxis));
		int numberOfYAxes = getPlot().getRangeAxisCount();
		for (int i=0; i<numberOfYAxes; i++)
			axisList.add(new AxisIdentifier(AxisIdentifier.Axis.yAxis, i));
		return axisList;
	}
	
	@Override
	protected org.jfree.chart.axis.Axis getAxis(AxisIdentifier ident) {
		// Any identifier that does not match the X axis is treated as a range axis and looked up
		// by its index.
		if (ident.matches(AxisIdentifier.cXAxis))
			return getPlot().getDomainAxis();
		return getPlot().getRangeAxis(ident.getIndex());
	}

	/**
	 * @return the number of range (Y) axes.
	 */
	@Override
	protected int getRangeAxisCount() {
		return getPlot().getRangeAxisCount();
	}

	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		// TODO Implement axis label shapes.
		return Collections.emptyList();
	}
	
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		// TODO Implement draggable-labeled axes.
		return Collections.emptyList();
	}
	
	public Shape getAxisLabelShape(AxisIdentifier axisId, int index) {
		// TODO Implement axis label shape identification.
		return null;
	}

	public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
		// TODO Revisit axis bounding rectangles.
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		// An axis with no rendering info yields an empty rectangle at the origin rather than null.
		if (axisInfo == null)
			return new Rectangle(0, 0, 0, 0);
		Rectangle rect = axisInfo.getAxisArea().getBounds();
		// Widens the hit area by 3 pixels on every side. For example, a 100x20 area at (10,50)
		// becomes 106x26 at (7,47).
		rect.grow(3, 3);
		return rect;
	}
	
	public Shape getAxisTitleShape(AxisIdentifier axisId) {
		// TODO Revisit - getAxisTitleShape
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null)
			return new Rectangle(0, 0, 0, 0);
		// Unlike the title shapes, this rectangle is not grown by 3 pixels.
		return axisInfo.getLabelArea().getBounds();
	}
	
	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		// TODO Revisit - getAxisTitleShapes
		List<AxisLabelShapeWrapper> list = CollectionUtilities.createArrayList();
		Axis axis = getPlot().getDomainAxis();
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo != null) {
			Rectangle rect = axisInfo.getLabelArea().getBounds();
			rect.grow(3, 3);
			// The X axis title entry is added before the Y axes, and each entry is passed -1 as
			// its index. An axis without rendering info is left out of the list.
			list.add(new AxisLabelShapeWrapper(rect, -1, new AxisIdentifier(AxisIdentifier.Axis.xAxis)));
		}
		for (int ct=0; ct<getPlot().getRangeAxisCount(); ct++) {
			axis = getPlot().getRangeAxis(ct);
			axisInfo = AxisRenderingInfo.find(info, axis);
			if (axisInfo != null) {
				Rectangle rect = axisInfo.getLabelArea().getBounds();
				rect.grow(3, 3);
				list.add(new AxisLabelShapeWrapper(rect, -1, new AxisIdentifier(AxisIdentifier.Axis.yAxis, ct)));
			}
		}
		return list;
	}

	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) {
		// TODO Revisit - Title shape selection points
		Axis axis = null;
		if (AxisIdentifier.cXAxis.matches(axisId)) {
			axis = getPlot().getDomainAxis();
		} else {
			axis = getPlot().getRangeAxis(axisId.getIndex());
		}
		AxisRenderingInfo axisInfo = AxisRenderingInfo.find(info, axis);
		if (axisInfo == null)
			return Collections.emptyList();
		// The selection points are the vertices of the title's bounding box. They are not expanded
		// like the title shapes.
		return GeometryUtilities.getVertices(axisInfo.getLabelArea().getBounds());
	}
	
	@Override
	public Shape getAxisSelectionShape(AxisIdentifier axisId) {
		return getAxisBoundingRectangle(axisId);
	}

	public List<Point> getAxisEndPoints(AxisIdentifier axisId) {
		// TODO This seems to be not only undefined but poorly defined.
		return getAxisSelectionEndPoints(axisId);
	}
	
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
		if (axisInfo == null)
			return Collections.emptyList();
		Rectangle bounds = axisInfo.getAxisArea().getBounds();
		List<Point> list = new ArrayList<Point>();
		// Each point lies on the side of the axis area that faces the plot. An axis on the right
		// gives the top-left and bottom-left corners, and one on the left gives the two right-hand
		// corners. An axis on the bottom gives the two top corners, and one on the top gives the
		// two bottom corners. Any other edge value yields an empty list.
		if (edge == RectangleEdge.RIGHT || edge == RectangleEdge.BOTTOM)
			list.add(new Point(bounds.x, bounds.y));
		if (edge == RectangleEdge.LEFT || edge == RectangleEdge.BOTTOM)
			list.add(new Point(bounds.x+bounds.width, bounds.y));
		if (edge == RectangleEdge.RIGHT || edge == RectangleEdge.TOP)
			list.add(new Point(bounds.x, bounds.y+bounds.height));
		if (edge == RectangleEdge.LEFT || edge == RectangleEdge.TOP)
			list.add(new Point(bounds.x+bounds.width, bounds.y+bounds.height));
		
		return list;
	}
	
	/**
	 * Get the location of the plotted point specified by indices.
	 * 
	 * @return the location as a {@link java.awt.geom.Point2D}, or {@code null} if the point is not found (e.g. the series is not plotted, the series has no data, or the indices are wrong).
	 */
	@Override
	public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
		EntityCollection entityCollection = info.getEntityCollection();
		// Without the mapped collection, every entity is scanned and the first XYItemEntity
		// matching both indices wins. No match returns null.
		if (!(entityCollection instanceof MappedEntityCollection)) {
			// A normal entity collection is a list of entities, and if we want it we must find it.
			for (Iterator<?> iterator = entityCollection.iterator(); iterator.hasNext(); ) {
				ChartEntity entity = (ChartEntity) iterator.next();
				if (entity instanceof XYItemEntity) {
					XYItemEntity xyie = (XYItemEntity) entity;
					if (seriesIndex == xyie.getSeriesIndex() && pointIndex == xyie.getItem()) {
						Rectangle2D bounds = xyie.getArea().getBounds2D();
						return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
					}
				}			
			}
			return null;
		}
		// The MappedEntityCollection knows exactly where to look.
		ChartEntity entity = ((MappedEntityCollection) entityCollection).getChartEntity(seriesIndex, pointIndex);
		if (entity instanceof XYItemEntity) {
			XYItemEntity xyie = (XYItemEntity) entity;
			// The reported location is the centre of the entity's bounding box, not a data
			// coordinate.
			Rectangle2D bounds = xyie.getArea().getBounds2D();
			return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
		}
		return null;
	}

	/**
	 * Identify the plotted point at the given location.
	 * 
	 * @param point the location in the component's coordinate system.
	 * @param needsConfirmation not used by this implementation.
	 * @return the series point specification of the plotted point, or {@code null} if no point is identified.
	 * 
	 */
	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
		// Only item entities count, so a hit on an axis or the plot area returns null.
		ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
		if (entity instanceof XYItemEntity) {
			XYItemEntity xyie = (XYItemEntity) entity;
			return new SeriesPoint(xyie.getSeriesIndex(), xyie.getItem());
		}
		return null;
	}
	
	/**
	 * Return a string for the tooltip shown for the given position. 
	 * 
	 * @param point the content pane position to use as the origin for getting the tooltip.
	 * 
	 * @return the text, which may contain HTML elements, or {@code null} if there is no tooltip for this position.
	 */
	@Override
	public String getToolTipText(Point point) {
		ChartEntity entity = info.getEntityCollection().getEntity(point.getX(), point.getY());
		String text = null;
		if (entity instanceof XYItemEntity) {
			XYItemEntity xyie = (XYItemEntity) entity;
			int series = xyie.getSeriesIndex();
			int item = xyie.getItem();
			Number xVal = xyie.getDataset().getX(series, item);
			Number yVal = xyie.getDataset().getY(series, item);
			INumberFormat xFormat = null;
			INumberFormat yFormat = null;
			// Get the appropriate formatting, since the default toString for Double can produce values like "49.20000000000001"
			ISeriesFormat seriesFormat = subxChart.getSeriesFormat(series);
			// Other series format types keep both formats null, so the raw toString of each value
			// is used.
			if (seriesFormat instanceof QGeneralSeriesFormat) {
				// For Cartesian charts, get number formats by looking up the series format
				int axis = ((QGeneralSeriesFormat) seriesFormat).getAxisIndex();
				// -- Get the number format for Y axis
				// The axes are NUMBERED FROM 0, so the first Y axis will have index 0, etc.
				IAxisFormat axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.getYAxis(axis));
				if (axisFormat instanceof QNumberAxisFormat)
					yFormat = ((QNumberAxisFormat) axisFormat).getNumberFormat();
				// -- Get the number format for X axis
				axisFormat = subxChart.getChartType().getAxisFormat(AxisIdentifier.cXAxis);
				if (axisFormat instanceof QNumberAxisFormat)
					xFormat = ((QNumberAxisFormat) axisFormat).getNumberFormat();
			}
			String x = "";
			String y = "";
			// A null value prints as an empty string, so the tooltip still shows the comma and
			// parentheses.
			if (xVal != null)
				x = xFormat != null ? xFormat.format(xVal.doubleValue()) : xVal.toString();
			if (yVal != null)
				y = yFormat != null ? yFormat.format(yVal.doubleValue()) : yVal.toString();
			// The resulting tooltip is (xval, yval) for this point
			text = getHTMLPrefix() + "(" + x + ", " + y + ")";
		}
		return text;
	}
	
}
