/*
 * Do-nothing QChartReporter used in place of a missing reporter, as ChartReporter does when a
 * delegate returns none. Queries answer with empty lists, empty rectangles, zero, false or null,
 * and its data source reports no series and no points. The shared cInstance saves building one per
 * use. Each instance still builds its own empty chart definition and context when it is
 * constructed.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.AxisSpacing;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.api.QChartReporter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NullChartReporter implements QChartReporter {
	
	public static NullChartReporter cInstance = new NullChartReporter();
	
	/**
	 * Zero counts make any loop over series or points do nothing. Labels are null, except the
	 * expression labels, which return empty strings.
	 */
	QChartDataSource data = new QChartDataSource() {

		@Override
		public String getValueLabel(int series, int point) {
			return null;
		}
		
		@Override
		public int getPointCount() {
			return 0;
		}

		@Override
		public String getPointLabel(int point) {
			return null;
		}
		
		@Override
		public String getPointTotalLabel(int point) {
			return null;
		}
		
		@Override
		public int getSeriesCount() {
			return 0;
		}

		@Override
		public String getSeriesLabel(int index) {
			return null;
		}

		@Override
		public double getValueAt(int series, int offset, int point) {
			return 0;
		}

		@Override
		public String getValueLabel(int series, int offset, int point) {
			return null;
		}

		@Override
		public IHasAxisBoundsInfo getAxisBoundsInfo() {
			return null;
		}
		
		@Override
		public String getExpressionLabel(int series, int point) {
			return "";
		}

		@Override
		public String getPointExpressionLabel(int point) {
			return "";
		}
		
	};
	
	/**
	 * A fresh default definition whose series and point maps are wrapped with accept-all filters
	 * built with 0, giving a context that getChartContext can return.
	 */
	QChartDefinition definition = (QChartDefinition) QChartDefinition.cFactory.create();
	QChartContext context = QChartContext.cFactory.create(definition, QFilteredChartDataMap.cFactory.create(definition.getSeriesMap(), new IChartOffsetFilter.AcceptAllFilter(0)), QFilteredChartDataMap.cFactory.create(definition.getPointMap(), new IChartOffsetFilter.AcceptAllFilter(0))); 

	@Override
	public QChartDataSource getData() {
		return data;
	}

	@Override
	public QChartContext getChartContext() {
		return this.context;
	}

	@Override
	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		return Collections.emptyList();
	}
	
	@Override
	public List<AxisIdentifier> getAxes() {
		// A new list on each call, unlike the shared cEmpty.
		return new ArrayList<AxisIdentifier>(0);
	}

	@Override
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		return getAxes();
	}
	
	@Override
	public Shape getAxisLabelShape(AxisIdentifier axisId, int index) {
		// Shape queries typed as Rectangle give an empty rectangle, while label hit shapes and
		// chart label shapes give null, so callers must expect both.
		return new Rectangle();
	}
	
	@Override
	public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
		return new Rectangle();
	}
	
	@Override
	public Shape getAxisSelectionShape(AxisIdentifier axisId) {
		return new Rectangle();
	}
	
	@Override
	public Point2D getSeriesPointLocation(int seriesIndex, int pointIndex) {
		return null;
	}

	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point,
			boolean needsSelected) {
		return null;
	}

	@Override
	public Shape getLabelHitShape(Shape shape) {
		return null;
	}
	@Override
	public boolean isSeriesAxis(AxisIdentifier axis) {
		return false;
	}

	@Override
	public AxisIdentifier getSeriesAxis() {
		return null;
	}
	
	@Override
	public boolean isPointAxis(AxisIdentifier axis) {
		return false;
	}

	@Override
	public AxisIdentifier getPointAxis() {
		return null;
	}
	
	@Override
	public double slopeOfAxis(AxisIdentifier axisId) {
		return 0;
	}
	/**
	 * One list shared by every point-list method and every instance.
	 */
	private static final ArrayList<Point> cEmpty = new ArrayList<Point>();
	
	@Override
	public List<Point> getAxisEndPoints(AxisIdentifier axisId) {
		return cEmpty;
	}
	
	@Override
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier axisId) {
		return cEmpty;
	}

	@Override
	public List<Point> getLeftEdgeOfShape(Shape shape) {
		return cEmpty;
	}

	
	@Override
	public List<Point> getRightEdgeOfShape(Shape shape) {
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
		return new Rectangle();
	}

	@Override
	public Shape getAxisTitleShape(AxisIdentifier axisId) {
		return new Rectangle();
	}
	
	
	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		return Collections.emptyList();
	}

	@Override
	public List<? extends Point2D> getAxisTitleSelectionPoints(
			AxisIdentifier axisId) {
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
	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point) {
		return null;
	}
	@Override
	public String getToolTipText(Point point) {
		return null;
	}
	@Override
	public AxisSpacing getAxisInfo(AxisIdentifier axisId) {
		// A fresh default AxisSpacing on each call.
		return new AxisSpacing();
	}
}
