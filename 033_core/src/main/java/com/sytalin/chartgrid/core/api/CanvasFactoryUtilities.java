/*
 * Puts a copy of an existing chart on a canvas. The copy works on a clone of the source's chart
 * grid and hides page breaks. Its name comes from a localized format filled with the source's full
 * name, and it is placed at the given location after being added to the canvas.
 */
package com.sytalin.chartgrid.core.api;

import com.dornelix.canvas.core.api.XCanvas;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.Printf;

public class CanvasFactoryUtilities {
  // common method to display chartgrid in a new canvas object
  public static void createChartGridCanvasObject(XCanvas canvas, QChartGridCanvasObject chart, SubxPoint location) {
    QChartGrid newChart = chart.getChartGrid().clone();
    QChartGridCanvasObject chartObject = QChartGridCanvasObject.cFactory.create(newChart);
    chartObject.getProjection().setShowingPageBreaks(false);
    chartObject.setName(Printf.format(Messages.getString("CanvasObjectFactoryUtils_ViewNameFormat"), new Object[]{chart.getFullName()})); //$NON-NLS-1$
    canvas.addCanvasObject(chartObject);
    chartObject.setLocation(location);
  }
}
