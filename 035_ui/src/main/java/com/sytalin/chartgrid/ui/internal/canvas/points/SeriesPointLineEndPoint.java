/*
 * Finds where on screen a line end attached to a chart series point sits, and keeps that line's
 * visibility in step with changes to the series and point axes. getAnchorPoint maps the end
 * point's data offsets to chart indices through the chart's series and point maps. It then asks
 * the chart grid UI for the location and caches the result in center. axisDidChange removes, hides
 * or shows the line, then passes the axis on to the superclass. hasValidLocation is a lighter
 * check on the raw offsets that computes no position.
 */
package com.sytalin.chartgrid.ui.internal.canvas.points;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

import java.awt.geom.Point2D;

/**
 * <p>
 * Description: line anchored to a series point
 * </p>
 * 
 */
public class SeriesPointLineEndPoint extends ChartComponentLineEndPoint {

	/**
	 * get the location of the series point the line is anchored to
	 */
	@Override
	protected SubxPoint getAnchorPoint() {
		// Returns null before any lookup when the end point is missing or inactive, or when the UI
		// is absent or reports end points as not safe to use.
		if (endpoint == null || !endpoint.isActive() || chartGridUI == null
				|| !chartGridUI.safeToUseEndPoints()) {
			return null;
		}
		QChartDefinition chart = chartGridUI.getChartGrid()
				.getChartDefinition();
		// Data offsets are turned into chart indices here, and only these mapped values reach
		// getSeriesPointLocation.
		int seriesInx = chart.getSeriesMap().mapDataOffsetToChartIndex(
				endpoint.getSeriesIndex());
		int pointInx = chart.getPointMap().mapDataOffsetToChartIndex(
				endpoint.getPointIndex());
		int seriesDim = endpoint.getRowIndex();
		int pointDim = endpoint.getColumnIndex();
		// A negative row or column index yields no anchor.
		if (seriesDim < 0 || pointDim < 0) {
			return null;
		}
		IChartType type = chartGridUI.getChartGrid().getChartDefinition()
				.getChartType();
		// the point index is only checked for the special series
		if (seriesInx >= 0
				|| (type.getInterface(IHasSpecialSeries.class) != null && seriesInx == type
						.getInterface(IHasSpecialSeries.class)
						.getSpecialSeriesMarker()
						&& pointInx >= 0)) {
			// Reached for any mapped series index of 0 or more, or for the special-series marker
			// together with a point index of 0 or more; any other negative series index falls
			// through to null.
			Point2D realPoint = chartGridUI.getSeriesPointLocation(
					seriesDim, pointDim, seriesInx, pointInx);
			if (realPoint != null) {
				// center is only updated when a location is found, so a null result leaves its
				// earlier value in place.
				center = new SubxPoint(realPoint.getX(), realPoint.getY());
				return center;
			}
		}
		return null;
	}

	@Override
	protected void axisDidChange(QHasCategories axis) {
		// Axes are matched by identity; for any other axis only the superclass handling at the end
		// runs.
		if (axis == chartGridUI.getChartGrid().getSeriesAxis()) {
			if (endpoint.isActive()) {
				QChartGridAxis seriesAxis = chartGridUI.getChartGrid()
						.getSeriesAxis();
				int seriesInx = endpoint.getSeriesIndex();
				// Raw data offsets are compared with the leaf count: with 3 leaf items, offset 3
				// or -1 removes the line, while offset 1 on a collapsed item only hides it.
				if (seriesInx == -1 || seriesInx >= seriesAxis.getLeafItemCount()) {
					endpoint.removeLine();
				} else {
					if (seriesAxis.isOffsetCollapsed(seriesInx)) {
						endpoint.hideLine();
					} else {
						endpoint.showLine();
					}
				}
			}
		} else if (axis == chartGridUI.getChartGrid().getPointAxis()) {
			if (endpoint.isActive()) {
				QChartGridAxis pointAxis = chartGridUI.getChartGrid()
						.getPointAxis();

				// Removal here depends only on the point offset reaching the leaf count.
				if (endpoint.getPointIndex() >= pointAxis.getLeafItemCount()) {
					endpoint.removeLine();
				} else {
					if (pointAxis.isOffsetCollapsed(endpoint.getPointIndex())) {
						endpoint.hideLine();
					} else {
						endpoint.showLine();
					}
				}
			}
		}
		// Runs for every axis, after any remove, hide or show above.
		super.axisDidChange(axis);
	}

	@Override
	public ISubxShape getLinePointObjectOutline() {
		SubxPoint p = getObjectAnchorPoint();
		// A null anchor gives a null outline; otherwise the outline is a point shape at the
		// anchor.
		if (p != null) {
			return GeometryUtilities.createPointShape(p);
		}
		return null;
	}

	public boolean hasValidLocation() {
		if (endpoint == null) {
			return false;
		}
		// Unlike getAnchorPoint, this uses the raw data offsets, ignores the active flag and the
		// row and column indices, and requires a point index of 0 or more for every series.
		int seriesInx = endpoint.getSeriesIndex();
		int pointInx = endpoint.getPointIndex();
		if (chartGridUI == null || !chartGridUI.safeToUseEndPoints()) {
			return false;
		}
		IChartType type = chartGridUI.getChartGrid().getChartDefinition()
				.getChartType();
		if (getChart() != null
				&& (seriesInx >= 0
						|| (type.getInterface(IHasSpecialSeries.class) != null && seriesInx == type
								.getInterface(IHasSpecialSeries.class)
								.getSpecialSeriesMarker()))
				&& pointInx >= 0) {
			return true;
		}
		return false;
	}
}
