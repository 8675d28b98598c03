package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.ui.api.AxisLabelShapeWrapper;
import com.sytalin.chart.ui.api.AxisSpacing;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public interface IChartReporter {

	public Point2D getSeriesPointLocation(final int srcIndex,
			final int ptSrcIndex);

	/**
	 * With useTolerance, a point near a series point may also count as a hit, not only an exact
	 * one.
	 */
	public SeriesPoint getSeriesPointAtLocation(final Point2D pt,
			boolean useTolerance);
	public SeriesPoint getSeriesPointAtLocation(final Point2D pt);

	public List<AxisIdentifier> getAxes();

	public boolean isSeriesAxis(AxisIdentifier aAxisId);
	public AxisIdentifier getSeriesAxis();

	public boolean isPointAxis(AxisIdentifier aAxisId);
	public AxisIdentifier getPointAxis();

	/**
	 * This is to support selecting a bounding rectangle for the axis
	 */
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier aAxisId); 
	
	
	/**
	 * Return the AxisIdentifier to which the given point
	 * is appropriate. We will consider the point "proper"
	 * for the axis if it is adjacent either (a) to one
	 * of the axis labels, or (b) to the axis arrow
	 * 
	 * @param aPt the point in question
	 * @return the AxisIdentifier to which the given point
	 * is appropriate, either because it is inside
	 * the axis label list or on the axis arrow itself
	 */
	public AxisIdentifier getAxisAtLocation(final Point aPt);
	
	/**
	 * Return the AxisIdentifier which has a title at the
	 * given point. We will consider the title "proper"
	 * for the point if it is adjacent to the
	 * title of the axis 
	 * @param aPt the point in question
	 */
	public AxisIdentifier getAxisTitleAtLocation(final Point aPt);
	
	/**
	 * Get the minimum, maximum, number spacing, grid spacing and
	 * tick spacing if available for use in selection dialogs.
	 * @return a struct containing all the
	 * information (some or all of which may be null if the axis
	 * does not allow manual specification, e.g., if AUTO mode is
	 * in effect)
	 */
	public AxisSpacing getAxisInfo(AxisIdentifier aAxisId);

	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier aAxisId);

	public List<AxisIdentifier> getAxesWithDraggableLabels();

	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier aAxisId);

	public Shape getAxisLabelShape(AxisIdentifier aAxisId, int aLabelIndex);

	/**
	 * We have to separate the hit rect for each label from the bounding shape
	 * because hit areas must be drawn consistently with different rotations. All
	 * this accomplishes is to expand the shape to match the required proportions
	 */
	public Shape getLabelHitShape(Shape aLabelShape);

	public List<Point> getLeftEdgeOfShape(Shape aLabelShape);
	
	public List<Point> getRightEdgeOfShape(Shape aLabelShape);
	
	public Rectangle getAxisBoundingRectangle(AxisIdentifier aIdentifier);
	
	public Shape getAxisSelectionShape(AxisIdentifier aIdentifier);

	public double slopeOfAxis(AxisIdentifier identifier);

	public List<Point> getAxisEndPoints(AxisIdentifier identifier);

	public List<AxisLabelShapeWrapper> getAxisTitleShapes();
	
	public List<Point> getChartLabelSelectionPoints();

	public Shape getAxisTitleShape(AxisIdentifier aAxis);
	public Shape getChartTitleShape();

	public Shape getChartLabelShape(final Point aPt);


    public String getToolTipText(final Point location);
	
	/**
	 * Shared no-op reporter for callers that have no rendered chart. It can be used instead of
	 * null.
	 */
	public static final IChartReporter cNullReporter = new Default();

	/**
	 * Lists are Collections.emptyList(), which is immutable, so add or remove throws
	 * UnsupportedOperationException. Shape getters return a new zero-size Rectangle each time.
	 * Location lookups return null.
	 */
	public class Default implements IChartReporter {

		@Override
		public List<AxisLabelShapeWrapper> getAxisLabelShapes(
				AxisIdentifier aAxisId) {
			return Collections.emptyList();
		}

		@Override
		public List<AxisIdentifier> getAxes() {
			return Collections.emptyList();
		}

		@Override
		public List<AxisIdentifier> getAxesWithDraggableLabels() {
			return Collections.emptyList();
		}

		@Override
		public Shape getAxisLabelShape(AxisIdentifier aAxisId, int aLabelIndex) {
			// A zero-size rectangle contains no point, so hit tests against it always fail.
			return new Rectangle(0,0,0,0);
		}

		@Override
		public Rectangle getAxisBoundingRectangle(AxisIdentifier aIdentifier) {
			return new Rectangle(0,0,0,0);
		}

		@Override
		public Shape getAxisSelectionShape(AxisIdentifier aIdentifier) {
			return new Rectangle(0,0,0,0);
		}

		@Override
		public Point2D getSeriesPointLocation(int srcIndex, int ptSrcIndex) {
			// This is the origin, not null, so callers cannot tell "no point" apart from a real
			// point at (0,0).
			return new Point(0,0);
		}

		@Override
		public SeriesPoint getSeriesPointAtLocation(Point2D pt,
				boolean useTolerance) {
			return null;
		}

		@Override
		public Shape getLabelHitShape(Shape aLabelShape) {
			// Returns null here, unlike the other shape getters, so callers must null-check before
			// using the result.
			return null;
		}

		@Override
		public boolean isSeriesAxis(AxisIdentifier aAxisId) {
			return false;
		}

		@Override
		public AxisIdentifier getSeriesAxis() {
			return null;
		}

		@Override
		public boolean isPointAxis(AxisIdentifier aAxisId) {
			return false;
		}

		@Override
		public AxisIdentifier getPointAxis() {
			return null;
		}

		@Override
		public double slopeOfAxis(AxisIdentifier identifier) {
			// A slope of 0 means a horizontal axis.
			return 0;
		}

		@Override
		public List<Point> getAxisEndPoints(AxisIdentifier identifier) {
			return Collections.emptyList();
		}

		@Override
		public List<Point> getAxisSelectionEndPoints(AxisIdentifier aAxisId) {
			return Collections.emptyList();
		}

		@Override
		public List<Point> getLeftEdgeOfShape(Shape shape) {
			return Collections.emptyList();
		}

		@Override
		public List<Point> getRightEdgeOfShape(Shape shape) {
			return Collections.emptyList();
		}

		@Override
		public Shape getChartLabelShape(final Point aPt) {
			// Returns null here, while getChartTitleShape returns an empty rectangle.
			return null;
		}

		@Override
		public List<Point> getChartLabelSelectionPoints() {
			return Collections.emptyList();
		}

		@Override
		public Shape getChartTitleShape() {
			return new Rectangle(0,0,0,0);
		}

		@Override
		public Shape getAxisTitleShape(AxisIdentifier aAxis) {
			return new Rectangle(0,0,0,0);
		}

		@Override
		public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
			return Collections.emptyList();
		}

		@Override
		public List<? extends Point2D> getAxisTitleSelectionPoints(
				AxisIdentifier aAxis) {
			return Collections.emptyList();
		}

		@Override
		public AxisIdentifier getAxisAtLocation(Point aPt) {
			return null;
		}

		@Override
		public AxisIdentifier getAxisTitleAtLocation(Point aPt) {
			return null;
		}

		@Override
		public SeriesPoint getSeriesPointAtLocation(Point2D pt) {
			return null;
		}

		@Override
		public String getToolTipText(Point location) {
			return null;
		}

		@Override
		public AxisSpacing getAxisInfo(AxisIdentifier aAxisId) {
			// Every value is null, which callers must treat as not available.
			return new AxisSpacing();
		}
	}
}
