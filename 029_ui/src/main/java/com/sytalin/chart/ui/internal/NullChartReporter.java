/*
 * Supplies a chart reporter that stands for no chart: its data source reports zero series and zero
 * points, its context is built around a definition made by QChartDefinition.cFactory, and its
 * geometry queries answer with empty lists, zero-sized rectangles, a point at the origin, zero,
 * false or null. The shared cInstance can be passed wherever a reporter is required but nothing is
 * drawn. Callers should expect null rather than an exception from the hit-test and lookup methods.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.ui.api.AxisLabelShapeWrapper;
import com.sytalin.chart.ui.api.AxisSpacing;
import com.sytalin.chart.ui.api.QChartContext;
import com.sytalin.chart.ui.api.render.QChartDataSource;
import com.sytalin.chart.ui.api.render.QChartReporter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NullChartReporter implements QChartReporter
{
	public static NullChartReporter cInstance = new NullChartReporter();

	/**
	 * With both counts at zero, loops driven by getSeriesCount or getPointCount never call the
	 * index getters; if they are called anyway they return null labels and 0 values, except
	 * getExpressionLabel, which returns an empty string.
	 */
	QChartDataSource data = new QChartDataSource()
	{
		@Override public String getValueLabel(int seriesIndex, int indexOffset)
		{
			return null;
		}

		@Override public int getPointCount()
		{
			return 0;
		}

		@Override public String getPointLabel(int indexOffset)
		{
			return null;
		}

		@Override public int getSeriesCount()
		{
			return 0;
		}

		@Override public String getSeriesLabel(int indexOffset)
		{
			return null;
		}

		@Override public double getValueAt(int seriesIndex, int seriesOffset, int indexOffset)
		{
			return 0;
		}

		@Override
		public IHasAxisBoundsInfo getAxisBoundsInfo() {
			return null;
		}

		@Override
		public String getExpressionLabel(int seriesIndex, int indexOffset) {
			return "";
		}

		@Override
		public String getValueLabel(int indexSeriesIndex, int seriesOffset,
				int seriesCount) {
			return null;
		}
	};
	/**
	 * These fields are initialised per instance, so creating cInstance at class load also creates
	 * this definition and context then; the context takes the definition's series and point maps,
	 * each wrapped in a filtered map with an AcceptAllFilter built with 0.
	 */
	QChartDefinition definition = (QChartDefinition)QChartDefinition.cFactory.create();
	QChartContext context = QChartContext.cFactory.create(definition,
			QFilteredChartDataMap.cFactory.create(definition.getSeriesMap(), new IChartOffsetFilter.AcceptAllFilter(0)),
			QFilteredChartDataMap.cFactory.create(definition.getPointMap(), new IChartOffsetFilter.AcceptAllFilter(0)));
	
	@Override
	public QChartDataSource getData()
	{
		return data;
	}
	
	@Override
	public QChartContext getChartContext() {
		return context;
	}

	@Override
	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier hook) {
		return Collections.emptyList();
	}

	@Override
	public List<AxisIdentifier> getAxes() {
		// A new empty list is made on each call; getAxesWithDraggableLabels returns this same
		// result.
		return new ArrayList<AxisIdentifier>(0);
	}

	@Override
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		return getAxes();
	}

	@Override
	public Shape getAxisLabelShape(AxisIdentifier hook, int labelIndex) {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Rectangle getAxisBoundingRectangle(AxisIdentifier hook) {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Shape getAxisSelectionShape(AxisIdentifier hook) {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Point2D getSeriesPointLocation(int seriesLocation,
			int pointLocation) {
		// new Point() lies at (0, 0), the point counterpart of the zero-sized rectangles.
		return new Point();
	}

	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D loc, boolean hitBoundsOnly)
	{
		return null;
	}

	@Override
	public Shape getLabelHitShape(Shape labelShape) {
		return null;
	}

	@Override
	public boolean isSeriesAxis(AxisIdentifier hook) {
		return false;
	}

	@Override
	public AxisIdentifier getSeriesAxis() {
		return null;
	}

	@Override
	public boolean isPointAxis(AxisIdentifier hook) {
		return false;
	}

	@Override
	public AxisIdentifier getPointAxis() {
		return null;
	}

	@Override
	public double slopeOfAxis(AxisIdentifier hook) {
		return 0;
	}

	/**
	 * The same list instance is returned by each of the five end-point, edge and label-selection
	 * queries below.
	 */
	private static final ArrayList<Point> cEmpty = new ArrayList<>();

	@Override
	public List<Point> getAxisEndPoints(AxisIdentifier hook) {
		return cEmpty;
	}

	@Override
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier hook) {
		return cEmpty;
	}

	@Override
	public List<Point> getLeftEdgeOfShape(Shape sh) {
		return cEmpty;
	}

	@Override
	public List<Point> getRightEdgeOfShape(Shape sh) {
		return cEmpty;
	}

	@Override
	public Shape getChartLabelShape(Point pt) {
		return null;
	}

	@Override
	public List<Point> getChartLabelSelectionPoints() {
		return cEmpty;
	}

	@Override
	public Shape getChartTitleShape() {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public Shape getAxisTitleShape(AxisIdentifier hook) {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		return Collections.emptyList();
	}

	@Override
	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier hook) {
		return Collections.emptyList();
	}

	@Override
	public AxisIdentifier getAxisAtLocation(Point pt) {
		return null;
	}

	@Override
	public AxisIdentifier getAxisTitleAtLocation(Point pt) {
		return null;
	}

	/**
	 * Like the two-argument overload above, this hit test finds no point and returns null.
	 */
	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D pt)
	{
		return null;
	}

	@Override
	public String getToolTipText(Point pt) {
		return null;
	}

	@Override
	public AxisSpacing getAxisInfo(AxisIdentifier ai) {
		return new AxisSpacing();
	}
}
