package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Interface class for the returned IChartReporter from the method render() in the class
 * IChartRenderer.
 */

public interface IChartReporter {
    //-------------------------------------------------------------------
    // Default implementation of IChartReporter:

    /** Default implementation of the chart reporter. Can be used to avoid null-checking. */
    public static final IChartReporter cNullReporter = new IChartReporter.Default();

    /**
     * Returns fixed empty answers so a caller can hold cNullReporter instead of null. Several
     * methods still return null (series point, hit shape, label shape, axis lookups, series and
     * point axis, tooltip), so those results still need checking.
     */
    class Default implements IChartReporter {
        @Override public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) { return Collections.emptyList(); }
        @Override public List<AxisIdentifier> getAxes() {  return Collections.emptyList(); }
        @Override public List<AxisIdentifier> getAxesWithDraggableLabels() { return Collections.emptyList(); }
        /**
         * Zero-size rectangles at the origin contain no point, so hit tests against these shapes
         * always fail.
         */
        @Override public Shape getAxisLabelShape(AxisIdentifier axisId, int index) { return new Rectangle(0,0,0,0); }
        @Override public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) { return new Rectangle(0,0,0,0); }
        @Override public Shape getAxisSelectionShape(AxisIdentifier axisId) { return new Rectangle(0,0,0,0); }
        /**
         * A new Point is built on each call, so a caller may change the result without affecting
         * later calls.
         */
        @Override public Point2D getSeriesPointLocation(int seriesIndex, int i) { return new Point(0,0); }
        /**
         * Null here means no series point, whatever bIgnoreOOB is.
         */
        @Override public SeriesPoint getSeriesPointAtLocation(Point2D pt, boolean bIgnoreOOB) { return null; }
        @Override public Shape getLabelHitShape(Shape labelShape) { return null; }
        @Override public boolean isSeriesAxis(AxisIdentifier axisId) { return false; }
        @Override public AxisIdentifier getSeriesAxis() { return null; }
        @Override public boolean isPointAxis(AxisIdentifier axisId) { return false; }
        @Override public AxisIdentifier getPointAxis() { return null; }
        /**
         * Always 0, because this reporter knows of no axes.
         */
        @Override public double slopeOfAxis(AxisIdentifier axisId) { return 0; }
        @Override public List<Point> getAxisEndPoints(AxisIdentifier axisId) { return Collections.emptyList(); }
        @Override public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId) { return Collections.emptyList(); }
        @Override public List<Point> getLeftEdgeOfShape(Shape relevantShape) { return Collections.emptyList(); }
        @Override public List<Point> getRightEdgeOfShape(Shape relevantShape) { return Collections.emptyList(); }
        @Override public Shape getChartLabelShape(Point pt) { return null; }
        @Override public List<Point> getChartLabelSelectionPoints() { return Collections.emptyList(); }
        @Override public Shape getChartTitleShape() { return new Rectangle(0,0,0,0); }
        @Override public Shape getAxisTitleShape(AxisIdentifier axisId) { return new Rectangle(0,0,0,0); }
        @Override public List<AxisLabelShapeWrapper> getAxisTitleShapes() { return Collections.emptyList(); }
        @Override public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) { return Collections.emptyList(); }
        @Override public AxisIdentifier getAxisAtLocation(Point pt) { return null; }
        @Override public AxisIdentifier getAxisTitleAtLocation(Point point) { return null; }
        @Override public SeriesPoint getSeriesPointAtLocation(Point2D pt) { return null; }
        @Override public String getToolTipText(Point pt) { return null; }
        /**
         * A fresh AxisSpacing with every value null, which reads as auto mode for each setting.
         */
        @Override public AxisSpacing getAxisInfo(AxisIdentifier axisId) { return new AxisSpacing(); }
    }

    //-------------------------------------------------------------------
    // Public methods:

    public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex);

    /** Return series point at specified mouse location
     * @param pt location to check
     * @param bIgnoreOOB if true, a point may be returned even if the location is out of bounds.
     */
    public SeriesPoint getSeriesPointAtLocation(Point2D pt, boolean bIgnoreOOB);
    /**
     * In the default implementation this returns null just like the two-argument form.
     */
    public SeriesPoint getSeriesPointAtLocation(Point2D pt);
    public List<AxisIdentifier> getAxes();
    public boolean isSeriesAxis(AxisIdentifier axisId);
    public AxisIdentifier getSeriesAxis();
    public boolean isPointAxis(AxisIdentifier axisId);
    public AxisIdentifier getPointAxis();
    public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId);
    /**
     * Null when no axis lies at the point, as the default implementation shows.
     */
    public AxisIdentifier getAxisAtLocation(Point p);

    /** Returns the "active" zone for modifying a title selection shape */
    public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId);

    /**
     * Null when no axis title lies at the point, as in the default implementation.
     */
    AxisIdentifier getAxisTitleAtLocation(Point p);

    /**
     * Each null value in the returned spacing means that setting is in auto mode.
     */
    public AxisSpacing getAxisInfo(AxisIdentifier axisId);

    //-------------------------------------------------------------------
    // For chart edit:

    /** Only value point axes are included (not series names). */
    public List<AxisIdentifier> getAxesWithDraggableLabels();

    /** Only value point axes are included (not series names). */
    public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId);

    /** List of points describing the edges on the left side of the shape */
    List<Point> getLeftEdgeOfShape(Shape labelShape);
    /** List of points describing the edges on the right side of the shape */
    List<Point> getRightEdgeOfShape(Shape labelShape);

    /** Get hit shape for axis labels. */
    public Shape getLabelHitShape(Shape labelShape);

    /** Only value point axes are included (not series names). */
    public Shape getAxisLabelShape(AxisIdentifier axisId, int pointIndex);
    /** Return bounding box for entire axis. */
    public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId);

    /** Get the shape of the selection cue for a category axis labels or a point axis numbers */
    public Shape getAxisSelectionShape(AxisIdentifier axisId);

    public double slopeOfAxis(AxisIdentifier axesId);
    public List<Point> getAxisEndPoints(AxisIdentifier axisId);

    /**
     * The default implementation returns null, so callers must allow for no label shape at the
     * point.
     */
    public Shape getChartLabelShape(Point pt);

    /** Returns the selection points of the chart title */
    public List<Point> getChartLabelSelectionPoints();

    /** Returns the shape of the chart title */
    public Shape getChartTitleShape();

    /** Returns the title shape for the axis.  If the axis has no title, return a valid (non-empty) shape anyway.  Shape should be added to selections when the axis is selected. */
    public Shape getAxisTitleShape(AxisIdentifier axisId);

    /** Get all shapes in which clicking will initiate an axis selection. */
    public List<AxisLabelShapeWrapper> getAxisTitleShapes();

    /** Returns the tooltip text depending on the mouse position*/
    public String getToolTipText(Point pt);
}
