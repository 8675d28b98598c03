/*
 * Wraps the per-type IChartReporter that a delegate returned from render, pairing it with that
 * render's chart context and wrapped data. Nearly every geometry and hit-test query passes
 * straight through to the wrapped reporter. A null target is replaced by
 * NullChartReporter.cInstance, so these calls need no null checks. getToolTipText is the one
 * method that adds behaviour, building a default tooltip when the target gives none.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.AxisLabelShapeWrapper;
import com.sytalin.chart.render.api.AxisSpacing;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.iapi.ChartUIUtilities;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.LocaleResolver;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

public class ChartReporter implements QChartReporter {
	QChartContext chart;
	QChartDataSource data;

	IChartReporter target;

	public ChartReporter(QChartContext chart, QChartDataSource data, IChartReporter target) {
		// Stores whatever retain() returns rather than the context passed in.
		this.chart = chart.retain();
		this.data = data;
		// Substituting the shared null reporter lets every pass-through method call the target
		// without a null check.
		if (target == null) target = NullChartReporter.cInstance;
		this.target = target;
	}
	
	// QChartReporter


	@Override
	public QChartDataSource getData() {
		return data;
	}

	@Override
	public QChartContext getChartContext() {
		return chart;
	}

	@Override
	public List<AxisIdentifier> getAxes() {
		return this.target.getAxes();
	}

	@Override
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		return this.target.getAxesWithDraggableLabels();
	}

	@Override
	public AxisIdentifier getAxisAtLocation(Point pt) {
		return this.target.getAxisAtLocation(pt);
	}
	
	@Override
	public Rectangle getAxisBoundingRectangle(AxisIdentifier axisId) {
		return this.target.getAxisBoundingRectangle(axisId);
	}
	
	
	@Override
	public List<Point> getAxisEndPoints(AxisIdentifier id) {
		return this.target.getAxisEndPoints(id);
	}
	
	@Override
	public Shape getAxisLabelShape(AxisIdentifier axisId, int index) {
		return this.target.getAxisLabelShape(axisId, index);
	}

	
	@Override
	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		
		return this.target.getAxisLabelShapes(axisId);
	}
	
	@Override
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier id) {
		return this.target.getAxisSelectionEndPoints(id);
	}
	
	@Override
	public Shape getAxisSelectionShape(AxisIdentifier axisId) {
		return this.target.getAxisSelectionShape(axisId);
	}
	
	@Override
	public AxisIdentifier getAxisTitleAtLocation(Point pt) {
		return this.target.getAxisTitleAtLocation(pt);
	}
	
	@Override
	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axisId) {
		return this.target.getAxisTitleSelectionPoints(axisId);
	}

	@Override
	public Shape getAxisTitleShape(AxisIdentifier axisId) {
		return this.target.getAxisTitleShape(axisId);
	}

	
	@Override
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		return this.target.getAxisTitleShapes();
	}
	@Override
	public List<Point> getChartLabelSelectionPoints() {
		return this.target.getChartLabelSelectionPoints();
	}
	
	@Override
	public Shape getChartLabelShape(Point pt) {
		return this.target.getChartLabelShape(pt);
	}

	@Override
	public Shape getChartTitleShape() {
		return this.target.getChartTitleShape();
	}
	@Override
	public Shape getLabelHitShape(Shape shape) {
		return this.target.getLabelHitShape(shape);
	}
	@Override
	public List<Point> getLeftEdgeOfShape(Shape shape) {
		return this.target.getLeftEdgeOfShape(shape);
	}
	@Override
	public AxisIdentifier getPointAxis() {
		return this.target.getPointAxis();
	}

	@Override
	public List<Point> getRightEdgeOfShape(Shape shape) {
		return this.target.getRightEdgeOfShape(shape);
	}
	@Override
	public AxisIdentifier getSeriesAxis() {
		return this.target.getSeriesAxis();
	}
	
	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point,
			boolean needsSelected) {
		return this.target.getSeriesPointAtLocation(point, needsSelected);
	}
	
	@Override
	public SeriesPoint getSeriesPointAtLocation(Point2D point) {
		return this.target.getSeriesPointAtLocation(point);
	}
	@Override

	public Point2D getSeriesPointLocation(int series, int point) {
		return this.target.getSeriesPointLocation(series, point);
	}
	@Override
	public boolean isPointAxis(AxisIdentifier axis) {
		return this.target.isPointAxis(axis);
	}
	@Override
	public boolean isSeriesAxis(AxisIdentifier axis) {
		return this.target.isSeriesAxis(axis);
	}
	
	@Override
	public double slopeOfAxis(AxisIdentifier axisId) {
		return this.target.slopeOfAxis(axisId);
	}
	
	// internal
	
	public IChartReporter getReporter() {
		return this.target;
	}

	/**
	 * Fallback format for tooltip values when the context has no format for a series. The pattern
	 * groups thousands and keeps at most two decimals, so 1234.567 shows as 1,234.57, using the
	 * system default locale.
	 */
	private static final INumberFormat cFormat = XStandardNumberFormat.cFactory.getNumberFormat("#,##0.##", LocaleResolver.unassessedSystemDefault());
	@Override
	public String getToolTipText(Point point) {
		// The target's own text wins. Only when it is null is a tooltip assembled from the series
		// and point under the cursor, and if nothing is found there the result stays null.
		String tip = this.target.getToolTipText(point);
		if (tip == null) {
			SeriesPoint seriesPoint = this.target.getSeriesPointAtLocation(point);
			if (seriesPoint != null) {
				String seriesLabel = getData().getSeriesLabel(seriesPoint.getSeries());
				String pointLabel = getData().getPointLabel(seriesPoint.getPoint());
				INumberFormat nf = chart.getNumberFormat(seriesPoint.getSeries());
				if (nf == null) nf = cFormat;
				// Only offset 0 of the series is shown, even for chart types with several offsets
				// per series.
				String valueLabel = nf.format(getData().getValueAt(seriesPoint.getSeries(), 0, seriesPoint.getPoint()));
				tip = ChartUIUtilities.getToolTipText(valueLabel, seriesLabel, pointLabel);
			}
		}
		return tip;
	}
	@Override
	public AxisSpacing getAxisInfo(AxisIdentifier axisId) {
		return this.target.getAxisInfo(axisId);
	}
}
