/*
 * Hit-tests and paints chart selections. getSelectionAtPoint asks the reporter what lies under a
 * point and builds a new selection from the existing one, using a selection mode taken from the
 * mouse modifiers. paintSelection draws small anti-aliased handle dots around whatever the
 * selection covers. Both go through the chart context's series and point maps: hit indices are
 * turned into data offsets before they enter a selection, and selected data offsets are turned
 * back into chart indices before painting.
 */
package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.ui.api.render.QChartReporter;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

/**
 * Chart UI utilities.
 */
public class ChartUIUtilities {
  /** Diameter of selected point dot. */
  public static final int  cDefaultDotDiameter = 6;
  
  /**
   * Get selection at the point of a mouse event.
   * @param event mouse event
   * @param chartInfo chart info
   * @return selection.
   */  
  public static QChartSelection getSelectionAtPoint(MouseEvent event,
                           QChartReporter chartInfo, QChartSelection existing) {
    // The modifier keys of the event choose the mode; see getSelectionMode.
    return getSelectionAtPoint(event.getPoint(),
                               getSelectionMode(event),
                               chartInfo, existing);            
  }

  /**
   * Get selection at a point.
   * @param point point
   * @param selectionMode selection mode.
   * @param chartInfo chart info
   * @param existing existing selection, if any
   * @return selection; an empty selection if nothing is hit.
   */  
  public static QChartSelection getSelectionAtPoint(Point point,
                                                    QChartSelection.SelectionMode selectionMode,
                                                    QChartReporter chartInfo, 
                                                    QChartSelection existing) {
    // The empty selection is both the base when no existing selection is passed and the result
    // when nothing is hit.
    QChartSelection emptySelection = 
        QChartSelection.cFactory.createEmptyChartSelection(chartInfo.getChartContext().getChartDefinition());
    QChartSelection currentSelection = 
        existing != null ? existing : emptySelection; 
    QChartSelection newSelection = emptySelection;

    SeriesPoint sp = chartInfo.getSeriesPointAtLocation(point, true);
    
    // A hit that has only a point index (series -1) still enters this branch but leaves the result
    // empty, so it never reaches the axis or title tests.
    if (sp != null && (sp.getSeries() != -1  || sp.getPoint() != -1)) {
      if (sp.getSeries() != -1) {
        // The reporter gives positions in the viewed chart, but the selection stores data offsets,
        // so both parts are mapped; the point stays -1 when no point was hit.
        int series = 
          chartInfo.getChartContext().getSeriesMap().mapChartIndexToDataOffset(sp.getSeries());
        int pt = -1;
        if (sp.getPoint() != -1)
          pt = chartInfo.getChartContext().getPointMap().mapChartIndexToDataOffset(sp.getPoint());
        sp = new SeriesPoint(series, pt);
        newSelection = 
            currentSelection.createViaSelectSeriesPoint(sp, selectionMode);
      }
    }
    else {
      // The tests run in this order and the first match wins: axis title, then axis line, then
      // chart labels, then chart title. selectLabel records whether the title rather than the axis
      // itself was hit.
      AxisIdentifier id = null;
      boolean selectLabel = true;
      id = chartInfo.getAxisTitleAtLocation(point);
      if (id == null) {
        id = chartInfo.getAxisAtLocation(point);
        selectLabel = false;
      }
      if (id != null) {
        newSelection = 
          currentSelection.createViaSelectAxis(id, selectionMode, selectLabel);
      }
      else if (chartInfo.getChartLabelShape(point) != null)
          newSelection = currentSelection.createViaSelectChartLabels();
      else {
        // The reporter must return a non-null title shape, since contains is called on it without
        // a check.
        Shape shape = chartInfo.getChartTitleShape();
        if (shape.contains(point))
          newSelection = currentSelection.createViaSelectTitle(selectionMode);
      }
    }
    return newSelection;
  }

  /**
   * Paint selected dot at given location.
   * @param g graphics
   * @param x x coord
   * @param y y coord
   */
  public static void paintSelectionDot(Graphics2D g, int x, int y) {
    paintSelectionDot(g, x, y, cDefaultDotDiameter);
  }

  /**
   * Paint selected dot at given location.
   * @param g graphics
   * @param x x coord
   * @param y y coord
   * @param dotSize dot diameter
   */
  public static void paintSelectionDot(Graphics2D  g, int x, int y, int dotSize) {
    // Drawing happens on a copy so the hint and paint changes stay off the caller's graphics; the
    // finally block disposes the copy even if painting throws.
    g = (Graphics2D)g.create();
    // x and y are the dot's centre and are shifted to its top-left corner: with diameter 6, a dot
    // centred at (10,10) is drawn in the 6x6 box starting at (7,7).
    int halfDotSize = dotSize / 2;
    x -= halfDotSize;
    y -= halfDotSize;
    try {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setPaint(ColorUtilities.getSelectionHandlePaint(x, y, dotSize, dotSize, false));
      g.fillOval(x, y, dotSize, dotSize);
      g.setPaint(ColorUtilities.cSelectionHandleOutlineColor);
      g.drawOval(x, y, dotSize, dotSize);
    } finally {
      g.dispose();
    }
  }
  
  private static void expandRectangleForDots(java.awt.Rectangle r) {
    expandRectangleForDots(r, cDefaultDotDiameter);
  }
  
  private static void expandRectangleForDots(java.awt.Rectangle r, int dotSize) { 
    // Each side grows by a third of the dot size using integer division: size 6 gives 2 pixels, so
    // a 100x20 box becomes 104x24 and the corner dots sit just outside the shape.
    int w = dotSize / 3;
    r.grow(w, w);
  }
  
  /**
   * Paint chart selection.
   * @param g graphics
   * @param chartInfo chart info
   * @param sel selection
   */    
  public static void paintSelection(Graphics2D g, QChartReporter chartInfo, QChartSelection sel) {
    // Each selection type is painted its own way; any type not listed here paints nothing.
    if (sel.getType() == QChartSelection.SelectionType.cAxisSelection) {
      QAxisSelection axisSel = (QAxisSelection)sel;
      Iterator<AxisIdentifier> it = axisSel.getIterator();
      while (it.hasNext()) {
        AxisIdentifier axisid = it.next();
        Iterator it2;
        // A title selection gets a dot at each corner of the enlarged title bounds; an axis
        // selection gets dots at the end points the reporter gives for that axis.
        if (axisSel.isSelectAxisTitle()) {
          Rectangle r = chartInfo.getAxisTitleShape(axisid).getBounds();
          expandRectangleForDots(r);
          it2 = GeometryUtilities.getVertices(SubxRectangle.convert(r)).iterator();
        }
        else
          it2 = chartInfo.getAxisSelectionEndPoints(axisid).iterator();
        while (it2.hasNext()) {
          Point2D v = (Point2D)it2.next();
          ChartUIUtilities.paintSelectionDot(g, (int)v.getX(), (int)v.getY());
        }
      }
    }
    else if (sel.getType() == QChartSelection.SelectionType.cLabelSelection) {
      List<Point> pointList = chartInfo.getChartLabelSelectionPoints();
      Iterator<Point> it2 =  pointList.iterator();
      while (it2.hasNext()) {
        Point v = it2.next();
        // Label handles use a smaller fixed 4-pixel dot instead of the default diameter.
        ChartUIUtilities.paintSelectionDot(g, (int)v.getX(), (int)v.getY(), 4);
      }
    }
    else if (sel.getType() == QChartSelection.SelectionType.cChartTitleSelection) {
      Rectangle r = chartInfo.getChartTitleShape().getBounds();
      expandRectangleForDots(r);
      Iterator<Point2D> it = GeometryUtilities.getVertices(SubxRectangle.convert(r)).iterator();
      while (it.hasNext()) {
        Point2D pt = it.next();
        ChartUIUtilities.paintSelectionDot(g, (int)pt.getX(), (int)pt.getY());
      }
    }
    else if (sel.getType() == QChartSelection.SelectionType.cSeriesSelection) {
      // paint selection dots on the selected points of each selected series
      Iterator it = sel.getIterator();
      int s;
      int p = 0;
      boolean is3dChart = chartInfo.getChartContext().getChartType() instanceof I3dChartType;
      QFilteredChartDataMap seriesMap = chartInfo.getChartContext().getSeriesMap();
      QFilteredChartDataMap pointMap = chartInfo.getChartContext().getPointMap();
      int seriesCount = seriesMap.getSize();
      while (it.hasNext()) {
        int facet = ((Integer)it.next()).intValue();          
        // The selection holds data offsets, which are mapped back to chart indices; -1, or an
        // index at or past the series map size, means the series is not shown, so it is skipped.
        s = seriesMap.mapDataOffsetToChartIndex(facet);
        if (s >= seriesCount || s == -1)
          continue;
        int pointCount = pointMap.getSize();
        Rectangle clipBounds = g.getClipBounds();
        for (int i = p; i < pointCount; i++) {
          // The loop walks chart point indices, but isSelectedPoint expects data offsets, so each
          // index is mapped first.
          if (((QSeriesSelection)sel).isSelectedPoint(pointMap.mapChartIndexToDataOffset(i))) {
            Point2D pt = chartInfo.getSeriesPointLocation(s, i);
            if (pt == null)
              continue;
            // A null clip means no clipping, so every located point is painted; otherwise only
            // points inside the clip are.
            if (clipBounds == null || clipBounds.contains(pt)) {
              boolean paintDotOnSeries = true;
              if (is3dChart) {
                // don't paint selection dots for 3D chart points that are not visible
                SeriesPoint sp = chartInfo.getSeriesPointAtLocation(pt);
                paintDotOnSeries = sp != null && sp.getSeries() == s;
              }
              if (paintDotOnSeries)
                ChartUIUtilities.paintSelectionDot(g, (int)pt.getX(), (int)pt.getY());
            }
          }
        }
      }
    }
  }
  
  /** Get selection mode for a mouse event. */
  public static QChartSelection.SelectionMode getSelectionMode(MouseEvent event) {
    QChartSelection.SelectionMode mode;
    // Control is checked first, so Ctrl+Shift toggles instead of adding a contiguous range.
    if (event.isControlDown())
      mode = QChartSelection.SelectionMode.cToggleSelection;
    else if (event.isShiftDown())
      mode = QChartSelection.SelectionMode.cAddContiguous;
    else
      mode = QChartSelection.SelectionMode.cSingleSelect;
    return mode;
  }  
}
