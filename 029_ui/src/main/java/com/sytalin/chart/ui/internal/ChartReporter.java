/*
 * Wraps the reporter produced by a chart type's render step together with the data source and a
 * retained context, so callers can query the drawn chart afterwards. Nearly every query is
 * forwarded unchanged to the wrapped reporter. Tool tips are the exception: when the wrapped
 * reporter gives none, one is built from the series and point labels and the point's first value.
 * That value is formatted with the number format of the series' y axis when one exists.
 */
package com.sytalin.chart.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.api.series.QGeneralSeriesFormat;
import com.sytalin.chart.ui.api.AxisLabelShapeWrapper;
import com.sytalin.chart.ui.api.AxisSpacing;
import com.sytalin.chart.ui.api.QChartContext;
import com.sytalin.chart.ui.api.render.IChartReporter;
import com.sytalin.chart.ui.api.render.QChartDataSource;
import com.sytalin.chart.ui.api.render.QChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.Printf;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Locale;

/**
 * Class wrapping around a chart as it is assembled to provide reporting
 * methods for an existing chart.
 */
public class ChartReporter implements QChartReporter {
	/**
	 * Retained context made at construction, used to look up series formats and axis formats for
	 * tool tips.
	 */
	QChartContext chart;
	/**
	 * Data source the chart was drawn from; tool tip labels and values are read from it.
	 */
	QChartDataSource data;
	/**
	 * Reporter of the drawn chart. It is never null after construction, because a null argument is
	 * replaced by the shared null reporter.
	 */
	IChartReporter target;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context used to create the chart (copied)
	 * @param data
	 *            the used data source
	 * @param target
	 *            the used {@link IChartReporter} (reporter on the final chart)
	 */
	public ChartReporter(QChartContext context, QChartDataSource data, IChartReporter target) {
		// retain() gives a context whose maps are copies, so this reporter does not hold the
		// renderer's own map objects.
		chart = context.retain();
		this.data = data;

		// Substituting the null reporter lets every forwarding method call target without a null
		// check.
		if (target == null) {
			target = NullChartReporter.cInstance;
		}
		this.target = target;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getData()
	 */
	public QChartDataSource getData() {
		return data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getChartContext()
	 */
	public QChartContext getChartContext() {
		return chart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxes()
	 */
	public List<AxisIdentifier> getAxes() {
		// This and the methods below forward to target; with the null reporter in place, the
		// answer is whatever that object returns.
		return target.getAxes();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxesWithDraggableLabels()
	 */
	public List<AxisIdentifier> getAxesWithDraggableLabels() {
		return target.getAxesWithDraggableLabels();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisAtLocation(java.awt.Point)
	 */
	public AxisIdentifier getAxisAtLocation(Point mouseDownCoords) {
		return target.getAxisAtLocation(mouseDownCoords);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisBoundingRectangle (com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public Rectangle getAxisBoundingRectangle(AxisIdentifier id) {
		return target.getAxisBoundingRectangle(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisEndPoints(com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public List<Point> getAxisEndPoints(AxisIdentifier axis) {
		return target.getAxisEndPoints(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisLabelShape( com.sytalin.chart.core.api.AxisIdentifier, int)
	 */
	public Shape getAxisLabelShape(AxisIdentifier axis, int index) {
		return target.getAxisLabelShape(axis, index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisLabelShapes( com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public List<AxisLabelShapeWrapper> getAxisLabelShapes(AxisIdentifier axisId) {
		return target.getAxisLabelShapes(axisId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisSelectionEndPoints (com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public List<Point> getAxisSelectionEndPoints(AxisIdentifier axis) {
		return target.getAxisSelectionEndPoints(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisSelectionShape (com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public Shape getAxisSelectionShape(AxisIdentifier axis) {
		return target.getAxisSelectionShape(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisTitleAtLocation (java.awt.Point)
	 */
	public AxisIdentifier getAxisTitleAtLocation(Point mouseDownCoords) {
		return target.getAxisTitleAtLocation(mouseDownCoords);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisTitleSelectionPoints (com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public List<? extends Point2D> getAxisTitleSelectionPoints(AxisIdentifier axis) {
		return target.getAxisTitleSelectionPoints(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisTitleShape( com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public Shape getAxisTitleShape(AxisIdentifier axis) {
		return target.getAxisTitleShape(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisTitleShapes()
	 */
	public List<AxisLabelShapeWrapper> getAxisTitleShapes() {
		return target.getAxisTitleShapes();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getChartLabelSelectionPoints()
	 */
	public List<Point> getChartLabelSelectionPoints() {
		return target.getChartLabelSelectionPoints();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getChartLabelShape (java.awt.Point)
	 */
	public Shape getChartLabelShape(Point mouseDownCoords) {
		return target.getChartLabelShape(mouseDownCoords);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getChartTitleShape ()
	 */
	public Shape getChartTitleShape() {
		return target.getChartTitleShape();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getLabelHitShape (java.awt.Shape)
	 */
	public Shape getLabelHitShape(Shape tickLabelShape) {
		return target.getLabelHitShape(tickLabelShape);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getLeftEdgeOfShape(java.awt.Shape)
	 */
	public List<Point> getLeftEdgeOfShape(Shape shape) {
		return target.getLeftEdgeOfShape(shape);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getPointAxis()
	 */
	public AxisIdentifier getPointAxis() {
		return target.getPointAxis();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getRightEdgeOfShape (java.awt.Shape)
	 */
	public List<Point> getRightEdgeOfShape(Shape shape) {
		return target.getRightEdgeOfShape(shape);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getSeriesAxis()
	 */
	public AxisIdentifier getSeriesAxis() {
		return target.getSeriesAxis();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getSeriesPointAtLocation(java.awt.geom.Point2D)
	 */
	public SeriesPoint getSeriesPointAtLocation(Point2D point) {
		// getToolTipText passes the series and point indices of the returned SeriesPoint straight
		// into the retained context and the data source.
		return target.getSeriesPointAtLocation(point);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getSeriesPointAtLocation(java.awt.geom.Point2D, boolean)
	 */
	public SeriesPoint getSeriesPointAtLocation(Point2D point, boolean strict) {
		return target.getSeriesPointAtLocation(point, strict);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getSeriesPointLocation(int, int)
	 */
	public Point2D getSeriesPointLocation(int series, int point) {
		return target.getSeriesPointLocation(series, point);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#isPointAxis(com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public boolean isPointAxis(AxisIdentifier axis) {
		return target.isPointAxis(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#isSeriesAxis(com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public boolean isSeriesAxis(AxisIdentifier axis) {
		return target.isSeriesAxis(axis);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#slopeOfAxis(com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public double slopeOfAxis(AxisIdentifier axis) {
		return target.slopeOfAxis(axis);
	}

	/**
	 * Fallback number format for tool tip values, created once when the class loads, using the
	 * default locale at that time. The pattern asks for grouped thousands and at most two fraction
	 * digits.
	 */
	final static INumberFormat cFormat = XStandardNumberFormat.cFactory.getNumberFormat("#,##0.##", Locale.getDefault());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.QChartReporter#getToolTipText(java.awt.Point)
	 */
	public String getToolTipText(final Point point) {
		// A tool tip from the wrapped reporter takes precedence; the label-based text is built
		// only when it returns null.
		String retval = target.getToolTipText(point);
		if (retval == null) {
			// If there is no series point at the location, retval stays null and null is returned.
			SeriesPoint sp = target.getSeriesPointAtLocation(point);
			if (sp != null) {
				INumberFormat nf = cFormat;
				// The hit-tested series index goes through the retained context, which maps it to
				// a data offset before asking the chart type for the format.
				ISeriesFormat sf = chart.getSeriesFormat(sp.getSeries());

				// Only general series formats carry a y axis index; for other formats the fallback
				// cFormat is kept.
				if (sf instanceof QGeneralSeriesFormat) {
					int axisIndex = ((QGeneralSeriesFormat) sf).getAxisIndex();
					IAxisFormat af =
						chart.getChartType().getAxisFormat(
							new AxisIdentifier(AxisIdentifier.Axis.yAxis, axisIndex));
					// If that y axis is not a number axis, the fallback format also stays in
					// place.
					if (af instanceof QNumberAxisFormat) {
						nf = ((QNumberAxisFormat) af).getNumberFormat();
					}
				}

				String seriesLabel = getData().getSeriesLabel(sp.getSeries());
				String pointLabel = getData().getPointLabel(sp.getPoint());
				// When both labels are present, the localized combined message is used; with only
				// a series label, that label is used; otherwise the point label is used, even when
				// it is empty. Example: series "Sales" with point "Q1" takes the first branch, and
				// "Sales" with an empty point label takes the second.
				if (seriesLabel.length() > 0 && pointLabel.length() > 0) {
					// Every branch formats the value at offset 0, so for chart types with several
					// offsets per series only the first value appears.
					retval = new StringBuilder ("<html><font face=\"SansSerif\" size=\"-1\"><b>")
					.append (Printf.format(Messages.getString("ChartReporter_DefaultChartTooltip"), seriesLabel, pointLabel))
					.append ("</b><br/>")
					.append (nf.format(getData().getValueAt(sp.getSeries(), 0, sp.getPoint())))
					.toString();
				} else if (seriesLabel.length() > 0) {
					retval =  new StringBuilder ("<html><font face=\"SansSerif\" size=\"-1\"><b>")
					.append (seriesLabel)
					.append ("</b><br/>")
					.append (nf.format(getData().getValueAt(sp.getSeries(), 0, sp.getPoint())))
					.toString();
				} else {
					// Also reached when both labels are empty, which gives an empty bold line
					// above the value.
					retval =  new StringBuilder ("<html><font face=\"SansSerif\" size=\"-1\"><b>")
					.append (pointLabel)
					.append ("</b><br/>")
					.append (nf.format(getData().getValueAt(sp.getSeries(), 0, sp.getPoint())))
					.toString();
				}
			}
		}
		return retval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sytalin.chart.ui.api.render.IChartReporter#getAxisInfo(com.sytalin.chart.core.api.AxisIdentifier)
	 */
	public AxisSpacing getAxisInfo(AxisIdentifier id) {
		// Axis spacing is forwarded without change.
		return target.getAxisInfo (id);
	}

}
