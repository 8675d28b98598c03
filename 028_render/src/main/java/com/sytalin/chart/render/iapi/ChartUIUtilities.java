package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QChartSelection.SelectionMode;
import com.sytalin.chart.core.iapi.QChartSelection.SelectionType;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartReporter;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.ui.iapi.KeyboardUtilities;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Provides helper methods for showing, manipulating and interpreting state of the
 * charting component's user interface.
 */
public class ChartUIUtilities {

    /**
     * The HTML prefix of the chart tooltip text.
     */
    public static final String HTML_PREFIX = "<html><font face=\"SansSerif\" size=\"-1\">";
            
	/**
	 * Returns a standard tooltip label given the value, series name & point label
	 */
	public static String getToolTipText(String value, String point, String series) {
		// use the series label, or the point label if there is no series label; combine both if both are given.
		String text = series.isEmpty() ? point : series;
		// The localized pattern is used only when both labels are non-empty. If both are empty the
		// text is empty, and a null series or point throws NullPointerException.
		if (!series.isEmpty() && !point.isEmpty())
			text = MessageFormat.format(Messages.getString("ChartUIUtilities_DefaultChartTooltip"), series, point); //$NON-NLS-1$

        text = HTML_PREFIX + "<b>" + text + "</b>";  //$NLS-1$
		// The value goes on a second line only when it is non-null; an empty value still adds the
		// line break.
		if (value != null)
			text += "<br/>" + value; //$NLS-1$

		return text;
	}

	/**
	 * Create a QChartSelection object from the given mouse event and current chart render
	 */
	public static QChartSelection getSelectionAtPoint(MouseEvent e, QChartReporter render, QChartSelection inputSelection) {
		// The selection mode comes from the event's modifier keys; see getSelectionMode.
		return getSelectionAtPoint(e.getPoint(), getSelectionMode(e), render, inputSelection);
	}
	
	/**
	 * Returns the selection of the specified point in the specified chart.
	 */
	public static QChartSelection getSelectionAtPoint(Point point, SelectionMode selectionMode, QChartReporter render, QChartSelection inSelection) {
		
		// Snag an empty/null selection in case there is no series point at the current location
	 	QChartSelection outSelection = QChartSelection.cFactory.createEmptyChartSelection(render.getChartContext().getChartDefinition());
	 	
	 	// A null input selection is replaced by the empty one, so the createVia calls below always
	 	// have a receiver and build on what is already selected.
	 	QChartSelection existingSelection = inSelection;
	 	if (existingSelection == null) {
	 		existingSelection = outSelection;
	 	}

	 	// Check for series point selection
	 	SeriesPoint seriesPoint = render.getSeriesPointAtLocation(point, true);

	 	// If there's something at the specified location, update the selection via a create method
	 	if (seriesPoint != null) {
	 		
	 		// A hit with a series returns a series selection. A hit with only a point (a point
	 		// label) returns the empty selection and skips the axis and title checks. A hit with
	 		// neither falls through to them.
	 		if (seriesPoint.getSeries() != -1)
	 			return getSeriesSelection(seriesPoint, selectionMode, render.getChartContext(), existingSelection);
	 		else if (seriesPoint.getPoint() != -1)
	 			// label is at point
	 			return outSelection;
	 	}

	 	// Check for axis selection
	 	boolean axisTitlesOnly = true;
	 	// Axis titles are tested before axis bodies, and axisTitlesOnly records which of the two
	 	// matched.
	 	AxisIdentifier axisForEvent = render.getAxisTitleAtLocation(point);
	 	if (axisForEvent == null) {
	 		axisForEvent = render.getAxisAtLocation(point);
	 		axisTitlesOnly = false;
	 	}
	 	// Priority is axis title, axis, chart labels, then chart title. When nothing matches, the
	 	// empty selection is returned and the input selection is not kept.
	 	if (axisForEvent != null) {
	 		outSelection = existingSelection.createViaSelectAxis(axisForEvent, selectionMode, axisTitlesOnly);
		} else {
			// Check for chart label selection
			if (render.getChartLabelShape(point) != null) {
				outSelection = existingSelection.createViaSelectChartLabels();
			} else {
				// Check for chart title selection
				if (render.getChartTitleShape().contains(point)) {
					outSelection = existingSelection.createViaSelectTitle(selectionMode);
				}
			}
		}

	 	return outSelection;
	}

	/**
	 * Create a series selection instance from the given series and point
	 */
	public static QSeriesSelection getSeriesSelection(SeriesPoint seriesPoint,
			SelectionMode selectionMode, QChartContext context,
												  QChartSelection inputSelection) {
		// Preconditions: a non-null point that names a series; a point index of -1 is allowed.
		if (seriesPoint == null) {
			throw new RuntimeException("series point must not be null");
		}
		if (seriesPoint.getSeries() == -1) {
			throw new RuntimeException("series point must specify a series");
		}
		
		// The seriesPoint is always in chart space. We need to convert it back to 
		// Sytalin space for storage in the selection object.
		int series = context.mapChartIndexToDataOffset(seriesPoint.getSeries());
		// -1 means "no point" and is passed through without mapping.
		int point = -1;
		if (seriesPoint.getPoint() != -1)
			point = context.getPointMap().mapChartIndexToDataOffset(seriesPoint.getPoint());
		
		// From here on the point holds data offsets, not chart indices.
		seriesPoint = new SeriesPoint(series, point);
		
		QChartSelection currentSelection = inputSelection;
		if (currentSelection == null) {
			currentSelection = QChartSelection.cFactory.createEmptyChartSelection(context.getChartDefinition());
		}

		return (QSeriesSelection) currentSelection.createViaSelectSeriesPoint(seriesPoint, selectionMode);
	}
	
	/**
	 * Diameter in pixels; expandRectangleForDots also uses it to size its margin.
	 */
	public static final int cDefaultDotDiameter = 6;
	
	public static void paintSelectionDot(Graphics2D g, int x, int y) {
	    paintSelectionDot(g, x, y, cDefaultDotDiameter);
	}
	
	/**
	 * Paints a selection dot of the given diameter centered at the specified location.
	 */
    public static void paintSelectionDot(Graphics2D g, int x, int y, int diameter) {
        // Get a new Graphics that we can twiddle with absolutely anything without 
        // worrying about affecting something else.
        Graphics2D gClone = (Graphics2D)g.create();
        
        // Diameter 6 gives r = 3, so the dot spans x-3 to x+3. An odd diameter such as 5 gives r =
        // 2, and the dot sits half a pixel right of and below the centre.
        int r = diameter / 2;
        int dotOriginX = x - r;
        int dotOriginY = y - r;
        
        // Disposing in finally releases the clone even if painting throws, and the hint and paint
        // set here never reach the caller's Graphics.
        try {
            gClone.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Draw a filled circle with an outline centered on the given location
            gClone.setPaint(ColorUtilities.getSelectionHandlePaint(dotOriginX, dotOriginY, diameter, diameter, false));
            gClone.fillOval(dotOriginX, dotOriginY, diameter, diameter);
            gClone.setPaint(ColorUtilities.cSelectionHandleOutlineColor);
            gClone.drawOval(dotOriginX, dotOriginY, diameter, diameter);
        } finally {
            gClone.dispose();
        }
        
    }

    /**
     * Grows each side by diameter / 3; the default 6 gives 2 pixels per side, so the rectangle
     * becomes 4 pixels wider and taller.
     */
    private static void expandRectangleForDots(Rectangle r, int diameter) {
        int r2 = diameter / 3;
        r.grow(r2, r2);        
    }

    private static void expandRectangleForDots(Rectangle r) {
        expandRectangleForDots(r, cDefaultDotDiameter);
    }

	/**
	 * Paints indications of selected objects on a chart. This includes item selection in series, selection of
	 * data labels, and selection of axes and titles.
	 */
	public static void paintSelection(Graphics2D g, QChartReporter chartInfo,
			QChartSelection qChartSelection) {

		// Only these four selection types paint anything; any other type draws nothing.
		if (qChartSelection.getType() == SelectionType.cAxisSelection) {
			// Axis select is handled differently than series select
			QAxisSelection axisSelect = (QAxisSelection) qChartSelection;
			Iterator<AxisIdentifier> axisItr = axisSelect.<AxisIdentifier>getSelectedObjects().iterator();
			while (axisItr.hasNext()) {
				AxisIdentifier axisId = axisItr.next();
				List<? extends Point2D> points;

				// A title selection puts dots on the four corners of the expanded title bounds; an
				// axis selection uses the end points supplied by the reporter.
				if (axisSelect.isSelectAxisTitle()) {
					Rectangle r = chartInfo.getAxisTitleShape(axisId).getBounds();
				    expandRectangleForDots(r);
					points = GeometryUtilities.getVertices(SubxRectangle.convert(r));
				} else {
					// Get path's end points
					points = chartInfo.getAxisSelectionEndPoints(axisId);
				}
				// Coordinates are truncated to int, not rounded.
				points.forEach(pt -> paintSelectionDot(g, (int)pt.getX(), (int)pt.getY()));
			}
		} else if (qChartSelection.getType() == SelectionType.cLabelSelection) {
			List<Point> labelPoints = chartInfo.getChartLabelSelectionPoints();
			Iterator<Point> itr = labelPoints.iterator();
			while (itr.hasNext()) {
				Point p = itr.next();
                // Label dots use a 4-pixel diameter, smaller than the default.
                paintSelectionDot(g, (int) p.getX(), (int) p.getY(), 4);
			}
		} else if (qChartSelection.getType() == SelectionType.cChartTitleSelection) {
			Rectangle r = chartInfo.getChartTitleShape().getBounds();
		    expandRectangleForDots(r);
			List<Point2D> points = GeometryUtilities.getVertices(SubxRectangle.convert(r));
			Iterator<Point2D> itr = points.iterator();
			while (itr.hasNext()) {
				Point2D p = itr.next();
                paintSelectionDot(g, (int) p.getX(), (int) p.getY());
			}
		} else if (qChartSelection.getType() == SelectionType.cSeriesSelection) {
			boolean i3dChart = chartInfo.getChartContext().getChartType() instanceof I3dChartType;
			QFilteredChartDataMap pointMap = chartInfo.getChartContext().getPointMap();
			int chartTypeSeriesCount = chartInfo.getChartContext().getSeriesMap().getSize();
			QSeriesSelection selection = (QSeriesSelection) qChartSelection;
			for (Integer seriesIndex : selection.<Integer>getSelectedObjects()) {
				int dataSeries = seriesIndex.intValue();

				// The selection holds data offsets. A series with no chart index (-1) or one past
				// the series count is not drawn in this chart.
				int chartTypeSeries = chartInfo.getChartContext().mapDataOffsetToChartIndex(dataSeries);
				if (chartTypeSeries >= chartTypeSeriesCount || chartTypeSeries == -1) {
					// the series is not shown in this chart.
					continue;
				}

				// find all selected points and draw selection dot for points in visible region of the chart.
				int pointCount = pointMap.getSize();
				// A null clip means no clipping, so every located point gets a dot.
				Rectangle clip = g.getClipBounds();
				for (int pt = 0; pt < pointCount; ++pt) {
					// The loop runs over chart point indices, and each one is mapped to a data
					// offset because the selection stores offsets.
					if (selection.isSelectedPoint(pointMap.mapChartIndexToDataOffset(pt))) {
						Point2D location = chartInfo.getSeriesPointLocation(chartTypeSeries, pt);
						if (location != null && (clip == null || clip.contains(location))) {
							// We do not want to draw selection handles for currently hidden points when the chart is 3D
							boolean draw = true;
							if (i3dChart) {
								// In 3D, the hit test at the point's own location must return this
								// same series, so points covered by other geometry get no dot.
								SeriesPoint hit = chartInfo.getSeriesPointAtLocation(location);
								draw = (hit != null && hit.getSeries() == chartTypeSeries);
							}
							if (draw) {
								paintSelectionDot(g, (int) location.getX(), (int) location.getY());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Gets the SelectionMode to use for the given MouseEvent.
	 */
	public static SelectionMode getSelectionMode(MouseEvent e) {
		SelectionMode selectionMode;
		// The menu shortcut key toggles and takes precedence over shift. A popup-trigger event
		// with that key held falls through to the shift or single-select branches.
		if (KeyboardUtilities.isMenuShortcutKey(e) && !e.isPopupTrigger()) {
			selectionMode = SelectionMode.cToggleSelection;
		} else if (e.isShiftDown()) {
			selectionMode = SelectionMode.cAddContiguous;
		} else {
			selectionMode = SelectionMode.cSingleSelect;
		}
		return selectionMode;
	}
}
