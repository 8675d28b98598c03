/*
 * Adapts hit reporting for the ribboned chart, where each chart series occupies three underlying
 * series. It translates series indexes before and after the base reporter does its work: label
 * shapes and hit results are divided down to chart indexes, and location lookups are multiplied
 * up.
 */
package com.sytalin.chart3d.ui.internal;

import com.klg.jclass.chart3d.JCChart3d;
import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;

public class SitrakaRibbonedChartReporter extends Sitraka3dChartReporter {
	protected SitrakaRibbonedChartReporter(JCChart3d chart,
			QChartContext xyHandler, QChartDataSource xyChart,
			Point plotSurfaceRect) {
		super(chart, xyHandler, xyChart, plotSurfaceRect);
	}

	// xSeries are mapped from chart to underlying to divide by 3
	protected void addToShapeList(Polygon poly, AxisIdentifier axisID,
			int labelIndexInT) {
		// Integer division folds underlying x indexes 0, 1 and 2 to 0, and 3 and 4 to 1; other
		// axes pass through unchanged.
		if (axisID.getAxis() == AxisIdentifier.Axis.xAxis)
			labelIndexInT /= 3;
		super.addToShapeList(poly, axisID, labelIndexInT);
	}

	protected SeriesPoint getLocalSeriesPointAtLocation(Point2D userLoc,
			boolean ignoreExtents) {
		SeriesPoint seriesPoint = super.getLocalSeriesPointAtLocation(userLoc, ignoreExtents);
		// A series of -1 passes through unchanged; underlying series 4 reports as chart series 1.
		if (seriesPoint != null && seriesPoint.getSeries() != -1)
			return new SeriesPoint(seriesPoint.getSeries()/3, seriesPoint.getPoint(), seriesPoint.getSeriesOffset());
		return seriesPoint;
	}

	// each chart series is rendered as three underlying series
	protected Point2D getLocalSeriesPointLocation(int series, int point) {
		// Chart series 2 resolves to underlying series 6, the first of its trio.
		return super.getLocalSeriesPointLocation(series*3, point);
	}

}
