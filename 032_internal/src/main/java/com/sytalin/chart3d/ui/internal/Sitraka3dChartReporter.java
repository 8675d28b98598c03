/*
 * Reports where the parts of a JCChart3d 3D chart lie on screen, so callers can hit-test and
 * outline axes, axis labels, axis titles, the chart title and data points. The constructor swaps
 * in an annotation subclass and a plot-cube subclass that record label polygons, title outlines
 * and cube corner pixels while the chart draws. initData then forces a transform and annotation
 * pass and builds a cache of the cube's twelve edges from the recorded corners. Stored geometry
 * already includes the chart area's location; public getters add the caller's offset, and lookups
 * by location subtract it first. initData must run before the shape and location queries, because
 * they read the mapping, chartLocation and the caches it fills.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.Anno;
import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Cube;
import com.klg.jclass.chart3d.JCAxis;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.JCChart3dArea;
import com.klg.jclass.chart3d.JCData3dContourIndex;
import com.klg.jclass.chart3d.JCData3dGridIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.JCData3dPointIndex;
import com.klg.jclass.chart3d.JCPlotCube;
import com.klg.jclass.chart3d.JCValueLabel;
import com.klg.jclass.chart3d.Justify;
import com.klg.jclass.chart3d.Mapping;
import com.klg.jclass.chart3d.ScreenPoint;
import com.klg.jclass.chart3d.Transform;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.AxisSpacing;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.QChartDataSource;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point4d;

/**
 * Implements the reporter interface on top of one JCChart3d; the x axis is treated as the series
 * axis and the y axis as the point axis.
 */
public class Sitraka3dChartReporter implements IChartReporter {
	/**
	 * Shift from this reporter's local coordinates to the caller's coordinates; added by every
	 * transformFromLocal variant and subtracted by transformToLocal.
	 */
	protected Point offset;
	/**
	 * Location of the chart area inside the chart, captured in initData; only the
	 * from/to-chart-area transforms and confirmCleanHit use it.
	 */
	protected Point chartLocation;
	protected Rectangle chartTitleShape;
	/**
	 * One entry per cube edge with its two corner pixels and whether the cube annotates that edge;
	 * rebuilt by updateAxisCache.
	 */
	private ArrayList<AxisInfo> axisCache;
	/**
	 * Axis label polygons recorded by MyAnno during each annotation pass, already shifted by the
	 * chart area location; null until the first pass with a graphics context.
	 */
	protected ArrayList<AxisLabelShapeWrapper> axisShapes;
	protected ArrayList<AxisLabelShapeWrapper> axisTitleShapes;
	protected Mapping data;
	protected JCChart3d sitrakaChart;
	protected QChartContext subxChart;
	protected QChartDataSource chartData;

	/**
	 * Both replacements must be installed before initData, because updateAxisCache casts the plot
	 * cube to MyPlotCube and the shape lists are filled only by MyAnno.
	 */
	protected Sitraka3dChartReporter(JCChart3d chart, QChartContext subxChart, QChartDataSource chartData,
		Point offset) {
		this.offset = offset;
		sitrakaChart = chart;
		this.chartData = chartData;
		this.subxChart = subxChart;
		// hijack the Anno object, so we can get the positions of axis labels and titles
		chart.getChart3dArea().setAnno(new MyAnno());
		// hijack the PlotCube object, so we can get the outline of the 3D chart.
		JCPlotCube currentCube = chart.getChart3dArea().getPlotCube();
		// Only foreground, background, floor, ceiling and the three scales are copied from the
		// existing plot cube onto the replacement.
		MyPlotCube myCube = new MyPlotCube();
		myCube.setForeground(currentCube.getForeground());
		myCube.setBackground(currentCube.getBackground());
		myCube.setFloor(currentCube.getFloor());
		myCube.setCeiling(currentCube.getCeiling());
		myCube.setXScale(currentCube.getXScale());
		myCube.setYScale(currentCube.getYScale());
		myCube.setZScale(currentCube.getZScale());
		chart.getChart3dArea().setPlotCube(myCube);
	}

	/**
	 * createDraw runs before getMapping so the mapping reflects the current draw. The annotation
	 * pass runs before the edge cache is read, and the cache is built from the corner pixels
	 * MyPlotCube recorded.
	 */
	protected void initData(JCChart3d chart3d) {
		Chart3dDataView dataView = chart3d.getDataView(0);
		dataView.createDraw();
		data = dataView.getDraw().getMapping();

		// build the cache of axis locations and shapes
		checkRefreshShapeList(chart3d);
		updateAxisCache(chart3d);

		chartLocation = chart3d.getChart3dArea().getLocation();
		// The header bounds win over the footer; with neither visible, the title shape is an empty
		// rectangle at the origin.
		if (chart3d.getHeader().isVisible()) {
			chartTitleShape = chart3d.getHeader().getBounds();
		} else if (chart3d.getFooter().isVisible()) {
			chartTitleShape = chart3d.getFooter().getBounds();
		} else {
			chartTitleShape = new Rectangle(0, 0, 0, 0);
		}
	}

	/**
	 * Truncates the coordinates to int, adds the offset, and adds the chart area location only
	 * when the point is relative to the chart area, e.g. (10.7, 5) with offset (100, 50) and no
	 * area gives (110, 55).
	 */
	protected Point transformFromLocal(Point2D pt, boolean fromChartArea) {
		Point ret = new Point((int) pt.getX(), (int) pt.getY());
		ret.x += offset.x;
		ret.y += offset.y;

		if (fromChartArea) {
			ret.x += chartLocation.x;
			ret.y += chartLocation.y;
		}

		return ret;
	}

	/**
	 * Exact inverse of transformFromLocal apart from the int truncation, so a round trip can lose
	 * a fraction of a pixel.
	 */
	protected Point transformToLocal(Point2D pt, boolean toChartArea) {
		Point ret = new Point((int) pt.getX(), (int) pt.getY());
		ret.x -= offset.x;
		ret.y -= offset.y;

		if (toChartArea) {
			ret.x -= chartLocation.x;
			ret.y -= chartLocation.y;
		}

		return ret;
	}

	/**
	 * Polygons are copied and Rectangles cloned before being moved, so stored shapes are not
	 * changed; any other shape, such as a title GeneralPath, is returned unchanged and unshifted.
	 */
	protected Shape transformFromLocal(Shape shape) {
		if (shape instanceof Polygon) {
			return offsetPolygon((Polygon) shape, offset);
		} else if (shape instanceof Rectangle) {
			Rectangle rect = (Rectangle) ((Rectangle) shape).clone();
			rect.setLocation(transformFromLocal(rect.getLocation(), false));
			return rect;
		} else {
			return shape;
		}
	}

	@Override
	public Shape getAxisTitleShape(AxisIdentifier axisId) {
		List<Shape> shapes = getAxisTitleShapes(axisId);
		if (shapes.size() > 0) {
			return shapes.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Filters the recorded titles with equals on the identifier, so the index carried in the
	 * identifier affects the match, unlike the kind-only match in getAxisLabelShapes.
	 */
	private List<Shape> getAxisTitleShapes(AxisIdentifier axisId) {
		List<Shape> shapes = CollectionUtilities.createArrayList();
		for (AxisLabelShapeWrapper wrapper : axisTitleShapes) {
			if (wrapper.getAxisId().equals(axisId))
				shapes.add(transformFromLocal(wrapper.getShape()));
		}
		return shapes;
	}

	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		// Returns the live list, in local coordinates, which is replaced on the next non-picking
		// annotation pass.
		return axisTitleShapes;
	}

	@Override
	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) {
		List<Point2D> list = new ArrayList<Point2D>();
		List<Shape> shapes = getAxisTitleShapes(axisId);
		for (Shape shape : shapes) {
			list.addAll(GeometryUtilities.getVertices(shape));
		}
		return list;
	}

	@Override
	public final AxisIdentifier getAxisAtLocation(Point pt) {
		Point local = transformToLocal(pt, false);
		for (AxisIdentifier axisId : getAxes()) {
			Shape shape = getAxisSelectionShape(axisId);
			if (shape != null && shape.contains(local)) {
				return axisId;
			}
		}
		return null;
	}

	/**
	 * Any identifier that is neither x nor y maps to the z axis.
	 */
	protected JCAxis axisIdentifierToSitrakaAxis(AxisIdentifier axisId) {
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis)
			return sitrakaChart.getChart3dArea().getXAxis();
		else if (axisId.getAxis() == AxisIdentifier.Axis.yAxis)
			return sitrakaChart.getChart3dArea().getYAxis();
		else
			return sitrakaChart.getChart3dArea().getZAxis();
	}

	@Override
	public AxisSpacing getAxisInfo(AxisIdentifier axisId) {
		AxisSpacing spacing = new AxisSpacing();
		JCAxis axis = axisIdentifierToSitrakaAxis(axisId);
		if (axis != null) {
			spacing.setMaximum(axis.getMax());
			spacing.setMinimum(axis.getMin());
		}
		return spacing;
	}

	@Override
	public final AxisIdentifier getAxisTitleAtLocation(Point pt) {
		Point local = transformToLocal(pt, false);
		for (AxisLabelShapeWrapper wrapper : getAxisTitleShapes()) {
			Shape shape = wrapper.getShape();
			if (shape != null && shape.contains(local)) {
				return wrapper.getAxisId();
			}
		}
		return null;
	}

	/**
	 * Matches with AxisIdentifier.matches plus the exact label index and returns the stored
	 * polygon itself, not a copy; null when no label matches or no pass has run.
	 */
	protected Polygon getLocalAxisLabelShape(AxisIdentifier axisId, int index) {
		AxisLabelShapeWrapper wrapper = null;
		if (axisShapes != null) {
			for (AxisLabelShapeWrapper w : axisShapes) {
				if ((w.getAxisId().matches(axisId)) && w.getLabelIndex() == index) {
					wrapper = w;
					break;
				}
			}
		}
		if (wrapper != null) {
			return (Polygon) wrapper.getShape();
		} else {
			return null;
		}
	}

	@Override
	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		ArrayList<AxisLabelShapeWrapper> labelShapes = new ArrayList<AxisLabelShapeWrapper>();
		if (axisShapes != null) {
			for (AxisLabelShapeWrapper wrapper : axisShapes) {
				if (wrapper.getAxisId().getAxis() == axisId.getAxis()) {
					Shape newShape = transformFromLocal(wrapper.getShape());
					labelShapes.add(new AxisLabelShapeWrapper(newShape, wrapper.getLabelIndex(), wrapper.getAxisId()));
				}
			}
			return labelShapes;
		} else {
			return labelShapes;
		}
	}

	/**
	 * Returns a fresh rectangle, so moving it to caller coordinates does not touch any cached
	 * geometry.
	 */
	public final Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
		Rectangle rect = getLocalAxisBoundingRectangle(axisId);
		rect.setLocation(transformFromLocal(rect.getLocation(), false));
		return rect;
	}

	/**
	 * Converts each local end point to a new caller-space point, keeping the left-to-right order
	 * from getLocalAxisEndPoints.
	 */
	public final List<Point> getAxisEndPoints(AxisIdentifier axisId) {
		List<Point> list = CollectionUtilities.convertToList(getLocalAxisEndPoints(axisId),
			new Converter<Point, Point>() {

				@Override
				public Point convert(Point value) {
					return transformFromLocal(value, false);
				}

			});
		return list;
	}

	/**
	 * Copies the polygon before translating it, because the local version returns the stored
	 * polygon.
	 */
	public final Shape getAxisLabelShape(AxisIdentifier axisId, int index) {
		Polygon s = getLocalAxisLabelShape(axisId, index);
		if (s != null) {
			s = new Polygon(s.xpoints, s.ypoints, s.npoints);
			s.translate(offset.x, offset.y);
		}
		return s;
	}

	/**
	 * The cube's eight corners are indexed 0 to 7 and each case names the two corners of one edge,
	 * e.g. edge 0 joins corners 0 and 7. Edges 0–3, 4–7 and 8–11 form the three groups that the
	 * divide-by-four lookups elsewhere treat as one axis each.
	 */
	private void updateAxisCache(JCChart3d sitrakaChart) {
		Cube cube = sitrakaChart.getChart3dArea().getCube();
		MyPlotCube plotCube = (MyPlotCube) sitrakaChart.getChart3dArea().getPlotCube();

		ScreenPoint[] screenPoints = plotCube.getScreenPoints();
		boolean[] edgeVisibilityArray = cube.getAnnotateEdge();

		int startIndex, endIndex;

		// The cache is replaced, not cleared, so a list handed out earlier is not affected.
		axisCache = new ArrayList<Sitraka3dChartReporter.AxisInfo>();

		for (int i = 0; i < 12; i++) {
			switch (i) {
			case 0: {
				startIndex = 0;
				endIndex = 7;
				break;
			}
			case 1: {
				startIndex = 1;
				endIndex = 6;
				break;
			}
			case 2: {
				startIndex = 3;
				endIndex = 4;
				break;
			}
			case 3: {
				startIndex = 2;
				endIndex = 5;
				break;
			}
			case 4: {
				startIndex = 0;
				endIndex = 3;
				break;
			}
			case 5: {
				startIndex = 1;
				endIndex = 2;
				break;
			}
			case 6: {
				startIndex = 7;
				endIndex = 4;
				break;
			}
			case 7: {
				startIndex = 6;
				endIndex = 5;
				break;
			}
			case 8: {
				startIndex = 0;
				endIndex = 1;
				break;
			}
			case 9: {
				startIndex = 3;
				endIndex = 2;
				break;
			}
			case 10: {
				startIndex = 7;
				endIndex = 6;
				break;
			}
			case 11: {
				startIndex = 4;
				endIndex = 5;
				break;
			}
			default:
				throw new RuntimeException("Cube without 12 edges");
			}
			// Stops at the first edge whose start corner was never projected, leaving the cache
			// holding only the earlier edges; only start corners are checked.
			if (screenPoints[startIndex] == null)
				return;
			Point startPoint = new Point(screenPoints[startIndex].getXPixel(), screenPoints[startIndex].getYPixel());
			Point endPoint = new Point(screenPoints[endIndex].getXPixel(), screenPoints[endIndex].getYPixel());
			// The edge number doubles as the axis index in AxisIdentifier; visibility comes from
			// the cube's annotate-edge flags at the same index.
			axisCache.add(new AxisInfo(i, startPoint, endPoint, edgeVisibilityArray[i]));
		}
	}

	@Override
	public List<AxisIdentifier> getAxes() {
		ArrayList<AxisIdentifier> axisList = new ArrayList<AxisIdentifier>();

		for (AxisInfo info : axisCache) {
			// Integer division groups the edges, e.g. edge 6 gives 6 / 4 = 1, the second Axis
			// value.
			int index = info.axisId / 4;
			axisList.add(new AxisIdentifier(AxisIdentifier.Axis.values()[index], info.axisId));
		}

		return axisList;
	}

	@Override
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		ArrayList<AxisIdentifier> axisList = new ArrayList<AxisIdentifier>();

		for (AxisInfo info : axisCache) {
			int axisDimension = info.axisId / 4;

			if (axisDimension == 0)
				axisList.add(new AxisIdentifier(AxisIdentifier.Axis.xAxis, info.axisId));
			else if (axisDimension == 1)
				axisList.add(new AxisIdentifier(AxisIdentifier.Axis.yAxis, info.axisId));
		}

		return axisList;
	}

	/**
	 * Linear search by edge number; null when the cache has no such edge.
	 */
	private AxisInfo getAxisInfo(int axisId) {
		for (AxisInfo info : axisCache) {
			if (info.axisId == axisId)
				return info;
		}
		return null;
	}

	/**
	 * Immutable in practice: created once per edge by updateAxisCache with points in local
	 * coordinates that include the chart area location.
	 */
	private class AxisInfo {
		public int axisId;
		public Point startPoint;
		public Point endPoint;
		public boolean visible;

		public AxisInfo(int axisId, Point startPoint, Point endPoint, boolean visible) {
			this.axisId = axisId;
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.visible = visible;
		}
	}

	@Override
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId) {
		ArrayList<Point> pts = new ArrayList<Point>();
		for (AxisInfo info : axisCache) {
			if (!info.visible)
				continue;

			if ((info.axisId / 4) == axisId.getAxis().ordinal()) {
				pts.add(transformFromLocal(new Point(info.startPoint.x, info.startPoint.y), false));
				pts.add(transformFromLocal(new Point(info.endPoint.x, info.endPoint.y), false));
			}
		}
		return pts;
	}

	@Override
	public boolean isSeriesAxis(AxisIdentifier axisId) {
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis)
			return true;
		return false;
	}

	@Override
	public AxisIdentifier getSeriesAxis() {
		return new AxisIdentifier(AxisIdentifier.Axis.xAxis);
	}

	@Override
	public boolean isPointAxis(AxisIdentifier axisId) {
		if (axisId.getAxis() == AxisIdentifier.Axis.yAxis)
			return true;
		return false;
	}

	@Override
	public AxisIdentifier getPointAxis() {
		return new AxisIdentifier(AxisIdentifier.Axis.yAxis);
	}

	@Override
	public Shape getAxisSelectionShape(AxisIdentifier axisId) {
		int xpoints[] = new int[4];
		int ypoints[] = new int[4];
		int axis = axisId.getIndex();
		if (axis != -1) {
			AxisInfo info = getAxisInfo(axis);
			double slope;
			// A vertical edge gets Integer.MAX_VALUE as its slope, which always takes the
			// widen-in-x branch.
			if (info.endPoint.x == info.startPoint.x)
				slope = Integer.MAX_VALUE;
			else
				slope = (double) (info.endPoint.y - info.startPoint.y) / (info.endPoint.x - info.startPoint.x);

			// if the slope is less than 45 degrees(ish), make it 8 pixels high
			if (Math.abs(slope) < 1.0) {
				xpoints[0] = info.startPoint.x;
				ypoints[0] = info.startPoint.y - 4;
				xpoints[1] = info.startPoint.x;
				ypoints[1] = info.startPoint.y + 4;
				xpoints[2] = info.endPoint.x;
				ypoints[2] = info.endPoint.y + 4;
				xpoints[3] = info.endPoint.x;
				ypoints[3] = info.endPoint.y - 4;
			} else {
				// make it 8 pixels wide
				xpoints[0] = info.startPoint.x - 4;
				ypoints[0] = info.startPoint.y;
				xpoints[1] = info.startPoint.x + 4;
				ypoints[1] = info.startPoint.y;
				xpoints[2] = info.endPoint.x + 4;
				ypoints[2] = info.endPoint.y;
				xpoints[3] = info.endPoint.x - 4;
				ypoints[3] = info.endPoint.y;
			}
		}
		return new Polygon(xpoints, ypoints, 4);
	}

	/**
	 * Starts from the rectangle spanned by the edge and unions in each same-kind label whose
	 * bounds meet the growing rectangle. A label checked early can widen the rectangle enough for
	 * a later one to meet it, so the list order matters.
	 */
	protected Rectangle getLocalAxisBoundingRectangle(AxisIdentifier axisId) {
		Rectangle r = new Rectangle();
		int axis = axisId.getIndex();
		if (axis != -1) {
			AxisInfo info = getAxisInfo(axis);
			r.setFrameFromDiagonal(info.startPoint.x, info.startPoint.y, info.endPoint.x, info.endPoint.y);
			if (axisShapes != null) {
				for (AxisLabelShapeWrapper wrapper : axisShapes) {
					if ((wrapper.getAxisId().getAxis() == axisId.getAxis()) && wrapper.getShape().getBounds().intersects(r))
						r = r.union(wrapper.getShape().getBounds());
				}
				return r;
			} else {
				return r;
			}
		} else {
			return r;
		}
	}

	/**
	 * Returns the cached Point objects themselves, ordered by x; when both x values are equal the
	 * end point comes first. Callers must copy before changing them.
	 */
	protected List<Point> getLocalAxisEndPoints(AxisIdentifier axisId) {
		ArrayList<Point> points = new ArrayList<Point>();
		int axis = axisId.getIndex();
		if (axis != -1) {
			AxisInfo info = getAxisInfo(axis);
			if (info.startPoint.x < info.endPoint.x) {
				points.add(info.startPoint);
				points.add(info.endPoint);
			} else {
				points.add(info.endPoint);
				points.add(info.startPoint);
			}
		}
		return points;
	}

	@Override
	public double slopeOfAxis(AxisIdentifier axisId) {
		int axis = axisId.getIndex();
		if (axis != -1) {
			AxisInfo info = getAxisInfo(axis);
			if (info.startPoint.x == info.endPoint.x)
				return Integer.MAX_VALUE;
			if (info.startPoint.y == info.endPoint.y)
				return 0.0;
			return (double) (info.endPoint.y - info.startPoint.y) / (info.endPoint.x - info.startPoint.x);
		} else {
			return 0.0;
		}
	}

	@Override
	public final Shape getChartTitleShape() {
		// Clones the cached rectangle so repeated calls do not keep shifting it by the offset.
		Rectangle rect = (Rectangle) chartTitleShape.clone();
		rect.setLocation(transformFromLocal(chartTitleShape.getLocation(), false));
		return rect;
	}

	@Override
	public final SeriesPoint getSeriesPointAtLocation(Point2D point) {
		return getSeriesPointAtLocation(point, false);
	}

	@Override
	public final Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
		// The mapping's unpick result is relative to the chart area, so both the area location and
		// the offset are added; a null result passes through.
		Point2D point = getLocalSeriesPointLocation(seriesIndex, pointIndex);
		if (point != null)
			return transformFromLocal(point, true);
		else
			return point;
	}

	protected Point2D getLocalSeriesPointLocation(int seriesIndex, int pointIndex) {
		return data.unpick(new JCData3dGridIndex(seriesIndex, pointIndex));
	}

	public final SeriesPoint getSeriesPointAtLocation(Point point) {
		return getSeriesPointAtLocation(point, false);
	}

	@Override
	public final SeriesPoint getSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
		// Removes the offset and the chart area location so the point is in the coordinates the
		// mapping's pick expects.
		return getLocalSeriesPointAtLocation(transformToLocal(point, true), needsConfirmation);
	}

	/**
	 * Rounds to whole pixels before picking. A null or contour result leaves both indices at -1
	 * and yields null; a result with only one negative index still produces a SeriesPoint.
	 */
	protected SeriesPoint getLocalSeriesPointAtLocation(Point2D point, boolean needsConfirmation) {
		int seriesIndex = -1;
		int pointIndex = -1;

		JCData3dIndex dataIndex = getDataIndex((int) (Math.round(point.getX())), (int) (Math.round(point.getY())),
			needsConfirmation);

		if (dataIndex instanceof JCData3dGridIndex) {
			seriesIndex = ((JCData3dGridIndex) dataIndex).getX();
			pointIndex = ((JCData3dGridIndex) dataIndex).getY();
		} else if (dataIndex instanceof JCData3dPointIndex) {
			seriesIndex = ((JCData3dPointIndex) dataIndex).getSeries();
			pointIndex = ((JCData3dPointIndex) dataIndex).getPoint();
		}
		return ((seriesIndex < 0) && (pointIndex < 0)) ? null : new SeriesPoint(seriesIndex, pointIndex);
	}

	@Override
	public String getToolTipText(Point point) {
		return null;
	}

	@Override
	public Shape getChartLabelShape(Point pt) {
		return null;
	}

	@Override
	public List<Point> getChartLabelSelectionPoints() {
		return null;
	}

	@Override
	public Shape getLabelHitShape(Shape shape) {
		if (shape instanceof Polygon) {
			Polygon p = (Polygon) shape;
			int xpoints[] = new int[4];
			int ypoints[] = new int[4];
			int xDistance;
			int yDistance;
			double slope;
			// Slope is measured with y flipped, (y0 - y1) / (x1 - x0), so an upward run in screen
			// pixels counts as positive.
			if (p.xpoints[1] == p.xpoints[0])
				slope = Integer.MAX_VALUE;
			else
				slope = (double) (p.ypoints[0] - p.ypoints[1]) / (p.xpoints[1] - p.xpoints[0]);
			// Steep quads, with slope beyond ±1, are trimmed in y and the x ends follow the slope;
			// shallow ones are trimmed in x and the y ends follow.
			if ((slope > 1.0) || (slope < -1.0)) {
				// to avoid including labels from adjacent curves when using
				// that label shape as a mask, keep only the
				// middle two thirds of the quad, knocking off 1/3 from each
				// side
				yDistance = p.ypoints[1] - p.ypoints[0];
				ypoints[0] = p.ypoints[0] + yDistance / 3;
				ypoints[1] = p.ypoints[1] - yDistance / 3;
				xpoints[0] = p.xpoints[0] - (int) ((yDistance / slope) / 3.0);
				xpoints[1] = p.xpoints[1] + (int) ((yDistance / slope) / 3.0);

				yDistance = p.ypoints[3] - p.ypoints[2];
				ypoints[2] = p.ypoints[2] + yDistance / 3;
				ypoints[3] = p.ypoints[3] - yDistance / 3;
				slope = (double) (p.ypoints[2] - p.ypoints[3]) / (p.xpoints[3] - p.xpoints[2]);
				xpoints[2] = p.xpoints[2] - (int) ((yDistance / slope) / 3.0);
				xpoints[3] = p.xpoints[3] + (int) ((yDistance / slope) / 3.0);
			} else {
				// need to move the points close to the vertices as well, not
				// just along the same axis
				xDistance = p.xpoints[1] - p.xpoints[0];
				xpoints[0] = p.xpoints[0] + xDistance / 3;
				xpoints[1] = p.xpoints[1] - xDistance / 3;
				ypoints[0] = p.ypoints[0] - (int) ((xDistance * slope) / 3.0);
				ypoints[1] = p.ypoints[1] + (int) ((xDistance * slope) / 3.0);

				xDistance = p.xpoints[3] - p.xpoints[2];
				xpoints[2] = p.xpoints[2] + xDistance / 3;
				xpoints[3] = p.xpoints[3] - xDistance / 3;
				slope = (double) (p.ypoints[2] - p.ypoints[3]) / (p.xpoints[3] - p.xpoints[2]);
				ypoints[2] = p.ypoints[2] - (int) ((xDistance * slope) / 3.0);
				ypoints[3] = p.ypoints[3] + (int) ((xDistance * slope) / 3.0);
			}
			return new Polygon(xpoints, ypoints, p.npoints);
		}

		// for other shapes, use the central half of the bounds
		Rectangle r = shape.getBounds();
		Rectangle2D center = new Rectangle2D.Double(r.getCenterX() - r.width / 4, ((int) r.getCenterY() - r.height / 4),
			r.width / 2, r.height / 2);
		return center.getBounds();

	}

	@Override
	public List<Point> getLeftEdgeOfShape(Shape shape) {
		ArrayList<Point> points = new ArrayList<Point>();
		if (shape instanceof Polygon) {
			Polygon p = (Polygon) shape;
			if (p.npoints != 4)
				throw new RuntimeException("unexpected polygon");
			if (p.xpoints[0] < p.xpoints[1]) {
				points.add(new Point(p.xpoints[0], p.ypoints[0]));
				points.add(new Point(p.xpoints[3], p.ypoints[3]));
			} else {
				points.add(new Point(p.xpoints[1], p.ypoints[1]));
				points.add(new Point(p.xpoints[2], p.ypoints[2]));
			}
		} else {
			Rectangle rect = shape.getBounds();
			points.add(new Point(rect.x, rect.y));
			points.add(new Point(rect.x, rect.y + rect.height));
		}
		return points;
	}

	@Override
	public List<Point> getRightEdgeOfShape(Shape shape) {
		ArrayList<Point> points = new ArrayList<Point>();
		if (shape instanceof Polygon) {
			Polygon p = (Polygon) shape;
			if (p.npoints != 4)
				throw new RuntimeException("unexpected polygon");
			if (p.xpoints[0] < p.xpoints[1]) {
				points.add(new Point(p.xpoints[1], p.ypoints[1]));
				points.add(new Point(p.xpoints[2], p.ypoints[2]));
			} else {
				points.add(new Point(p.xpoints[0], p.ypoints[0]));
				points.add(new Point(p.xpoints[3], p.ypoints[3]));
			}
		} else {
			Rectangle rect = shape.getBounds();
			points.add(new Point(rect.x + rect.width, rect.y));
			points.add(new Point(rect.x + rect.width, rect.y + rect.height));
		}
		return points;
	}

	/**
	 * Invalidates the area, recomputes its transformations and redraws the annotations, which
	 * drives MyAnno to rebuild the shape lists. With a null graphics context the redraw returns
	 * early and the lists stay as they were.
	 */
	void checkRefreshShapeList(JCChart3d sitrakaChart) {
		// we need to call computeTransformations and then redraw the annotations
		// to ensure that the shape lists are up to date
		JCChart3dArea area = sitrakaChart.getChart3dArea();
		area.invalidate();
		area.getTransform().computeTransformations(area.getGraphics());
		area.getAnno().draw3dAnno(area.getGraphics());
	}

	/**
	 * Records geometry as a side effect of normal annotation drawing, so its lists are only as
	 * current as the last draw3dAnno call.
	 */
	private class MyAnno extends Anno {
		@Override
		protected void drawAnnotation(Graphics gc, JCAxis axis, Matrix4d ctm, JCValueLabel vLabel, Justify justify,
			double height, double width) {
			// The label's rectangle in label space runs from 0 to width along the baseline and
			// ±height/2 across it, corners in order 0 to 3. The corners go through the inherited
			// matrix field, not the ctm parameter.
			super.drawAnnotation(gc, axis, ctm, vLabel, justify, height, width);

			u[0].set(0.0, -height / 2.0, 0.0, 1.0);
			u[1].set(0.0, height / 2.0, 0.0, 1.0);
			u[2].set(width, height / 2.0, 0.0, 1.0);
			u[3].set(width, -height / 2.0, 0.0, 1.0);

			int[] xPoints = new int[4];
			int[] yPoints = new int[4];

			for (int i = 0; i < 4; i++) {
				Transform.transformPoint(matrix, u[i]);
				xPoints[i] = (int) Math.round(u[i].x);
				yPoints[i] = (int) Math.round(u[i].y);
			}

			// Labels of axis id 3 and labels with no text are not recorded; ids 1 and 2 become the
			// first and second Axis values.
			if ((axis.getAxisId() != 3) && vLabel.getLabel() != null) {
				int index = axis.getAxisId() - 1;
				addToShapeList(new Polygon(xPoints, yPoints, 4), new AxisIdentifier(AxisIdentifier.Axis.values()[index]),
					vLabel.getIndex());
			}
		}

		@Override
		protected void cubeDrawString(Graphics gc, JCAxis axis, Matrix4d m, String text, Color foreground,
			boolean isTitle) {
			// Empty or missing input returns before any drawing, so no title shape is recorded for
			// it.
			if (gc == null || axis == null || text == null || text.length() == 0)
				return;

			super.cubeDrawString(gc, axis, m, text, foreground, isTitle);

			// Transform the title into the title shape list
			if (isTitle) {
				Font font = axis.getTitleFont();
				if (font == null) {
					return;
				} else {
					Graphics2D g2 = (Graphics2D) gc;
					// Setting the title font changes the font of the passed graphics context,
					// which stays in effect after this call.
					g2.setFont(font);
					FontRenderContext frc = g2.getFontRenderContext();

					TextLayout layout = new TextLayout(text, font, frc);
					Rectangle2D bounds = layout.getBounds();

					int fontCubeSize = 0;
					double height = 0.0;

					fontCubeSize = axis.getTitleFontCubeSize();
					height = bounds.getHeight();

					// this is the centerline of the text
					double ty = -bounds.getY() - height / 2.0;

					Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(-bounds.getX(), ty));

					// grow the Shape
					Rectangle r = shape.getBounds();
					// The outline is replaced by its bounding rectangle grown 3 pixels on every
					// side, so the path below holds only move, line and close segments.
					r.grow(3, 3);
					shape = r;

					PathIterator iter = shape.getPathIterator(null);
					// Maps the text height to fontCubeSize × 0.002 cube units, e.g. size 100 and
					// height 20 give a scale of 0.01.
					double scale = (fontCubeSize * 0.002) / height;
					int x = getChart3dArea().getX();
					int y = getChart3dArea().getY();
					GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

					while (!iter.isDone()) {
						double[] coordinates = new double[6];
						double v0, v1;
						int type = iter.currentSegment(coordinates);
						switch (type) {
						case PathIterator.SEG_CLOSE:
							gp.closePath();
							break;
						case PathIterator.SEG_CUBICTO: {
							// get the first control point
							v0 = coordinates[0] * scale;
							v1 = coordinates[1] * scale;
							// Projects (v0, v1, 0, 1) through m with a perspective divide by the
							// fourth row; the matrix's third column is skipped because z is 0.
							double w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w0 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w1 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);

							// get the second control point
							v0 = coordinates[2] * scale;
							v1 = coordinates[3] * scale;
							w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w2 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w3 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);

							// get the final anchor point
							v0 = coordinates[4] * scale;
							v1 = coordinates[5] * scale;
							w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w4 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w5 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);

							// add the cubic segment
							gp.curveTo((float) w0 + x, (float) w1 + y, (float) w2 + x, (float) w3 + y,
								(float) w4 + x, (float) w5 + y);
						}
							break;
						case PathIterator.SEG_LINETO: {
							v0 = coordinates[0] * scale;
							v1 = coordinates[1] * scale;
							double w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w0 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w1 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);
							gp.lineTo((float) w0 + x, (float) w1 + y);
						}
							break;
						case PathIterator.SEG_MOVETO: {
							v0 = coordinates[0] * scale;
							v1 = coordinates[1] * scale;
							double w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w0 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w1 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);
							gp.moveTo((float) w0 + x, (float) w1 + y);
						}
							break;
						case PathIterator.SEG_QUADTO: {
							// get the control point
							v0 = coordinates[0] * scale;
							v1 = coordinates[1] * scale;
							double w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w0 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w1 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);

							// get the end point
							v0 = coordinates[2] * scale;
							v1 = coordinates[3] * scale;
							w = 1 / (v0 * m.m30 + v1 * m.m31 + m.m33);
							double w2 = w * (v0 * m.m00 + v1 * m.m01 + m.m03);
							double w3 = w * (v0 * m.m10 + v1 * m.m11 + m.m13);

							// add the quadratic segment
							gp.quadTo((float) w0 + x, (float) w1 + y, (float) w2 + x, (float) w3 + y);
						}
							break;
						}
						iter.next();
					}

					int index = axis.getAxisId() - 1;
					// Titles carry label index -1, and unlike labels the z-axis title is also
					// recorded, as the third Axis value.
					axisTitleShapes.add(new AxisLabelShapeWrapper(gp, -1, new AxisIdentifier(
						AxisIdentifier.Axis.values()[index])));
				}
			}
		}

		@Override
		public void draw3dAnno(Graphics gc) {
			if (gc == null)
				return;

			axisShapes = new ArrayList<AxisLabelShapeWrapper>();
			if (!doPicking)
				axisTitleShapes = new ArrayList<AxisLabelShapeWrapper>();

			super.draw3dAnno(gc);
		}

	}

	/**
	 * Captures each corner's pixel position as the cube is set up, for updateAxisCache to read.
	 */
	private class MyPlotCube extends JCPlotCube {
		/**
		 * Indexed by the corner number passed to setPoint; entries stay null until that corner is
		 * set, and the array is returned live.
		 */
		private final ScreenPoint[] visiblePts = new ScreenPoint[13];

		@Override
		protected void setPoint(int i, Matrix4d ctm, double x, double y, double z) {
			super.setPoint(i, ctm, x, y, z);
			Point4d pt = new Point4d();
			pt.set(x, y, z, 1.0);
			Transform.transformPoint(ctm, pt);
			if (visiblePts[i] == null)
				visiblePts[i] = new ScreenPoint();
			visiblePts[i].setXPixel((int) Math.round(pt.x) + sitrakaChart.getChart3dArea().getX());
			visiblePts[i].setYPixel((int) Math.round(pt.y) + sitrakaChart.getChart3dArea().getY());
		}

		public ScreenPoint[] getScreenPoints() {
			return visiblePts;
		}
	}

	/**
	 * Builds a new polygon from the same coordinate arrays and translates it, leaving the source
	 * polygon unchanged.
	 */
	private Polygon offsetPolygon(Polygon p, Point offset) {
		Polygon newPolygon = new Polygon(p.xpoints, p.ypoints, p.npoints);
		newPolygon.translate(offset.x, offset.y);
		return newPolygon;
	}

	/**
	 * Label polygons are stored shifted by the chart area location, matching the cube edge
	 * coordinates used by the cache.
	 */
	protected void addToShapeList(Polygon polygon, AxisIdentifier axisId, int labelIndex) {
		axisShapes.add(new AxisLabelShapeWrapper(offsetPolygon(polygon, sitrakaChart.getChart3dArea().getLocation()),
			labelIndex, axisId));
	}

	protected Chart3dDataView getDataView() {
		return sitrakaChart.getDataView(0);
	}

	/**
	 * Grid hits are accepted unless a confirmation is asked for and fails. Point hits are accepted
	 * only within 3 pixels. Contour hits are always accepted, and anything else, including null,
	 * gives null.
	 */
	private JCData3dIndex getDataIndex(int x, int y, boolean needsConfirmation) {
		// This method is responsible for deciphering the responses from the
		// call to pick

		JCData3dIndex dataIndex = data.pick(x, y);

		if (dataIndex instanceof JCData3dGridIndex) {
			if (needsConfirmation
				&& !confirmCleanHit(new Point(x, y), (JCData3dGridIndex) dataIndex, getDataView())) {
				return null;
			}

			return dataIndex;
		} else if (dataIndex instanceof JCData3dPointIndex) {
			if (dataIndex.getDistance() <= 3.0D) {
				return dataIndex;
			}
		} else if (dataIndex instanceof JCData3dContourIndex) {
			return dataIndex;
		}

		return null;

	}

	/**
	 * Treats a grid hit as real when the picked point lies within 5 pixels of the line through its
	 * neighbour on either side in the same series. Chart type 1, or an index of -1, is accepted
	 * without a check.
	 */
	private boolean confirmCleanHit(Point pt, JCData3dGridIndex dataIndex, Chart3dDataView dataView) {
		int allegedSeriesIndex = dataIndex.getX();
		int allegedPointIndex = dataIndex.getY();

		// a hit is clean for chart type 1, or if the series or point index is -1
		boolean confirmed = (dataView.getChartType() == 1) || (allegedSeriesIndex == -1)
			|| (allegedPointIndex == -1);

		if (!confirmed) {
			double distance = 100.0;
			ScreenPoint[][] screenPoints = dataView.getElevationData().getScreenPoints();
			ScreenPoint allegedHit = screenPoints[allegedSeriesIndex][allegedPointIndex];

			if (allegedPointIndex > 0) {
				// Check to the "left" of the alleged hit, if there is a segment there to check
				// against
				ScreenPoint segmentEnd = screenPoints[allegedSeriesIndex][allegedPointIndex - 1];
				Line2D.Double line = new Line2D.Double(allegedHit.getXPixel() + chartLocation.getX(),
					allegedHit.getYPixel() + chartLocation.getY(), segmentEnd.getXPixel() + chartLocation.getX(),
					segmentEnd.getYPixel() + chartLocation.getY());
				// ptLineDist measures to the infinite line through both points, not just the
				// segment, so points beyond a segment's end can still pass.
				distance = line.ptLineDist(pt);
				confirmed = Math.abs(distance) < 5.0D;
			}

			if (!confirmed) {
				// and to the right, if there is a segment there to check against
				int lastIndex = screenPoints[allegedSeriesIndex].length - 1;

				// The last point of a series has no right neighbour, so only its left segment can
				// confirm it.
				if (allegedPointIndex < lastIndex) {
					ScreenPoint segmentEnd = screenPoints[allegedSeriesIndex][allegedPointIndex + 1];
					Line2D.Double line = new Line2D.Double(allegedHit.getXPixel() + chartLocation.getX(),
						allegedHit.getYPixel() + chartLocation.getY(),
						segmentEnd.getXPixel() + chartLocation.getX(), segmentEnd.getYPixel() + chartLocation.getY());

					distance = line.ptLineDist(pt);
					confirmed = Math.abs(distance) < 5.0D;
				}
			}
		}

		return confirmed;
	}

}
