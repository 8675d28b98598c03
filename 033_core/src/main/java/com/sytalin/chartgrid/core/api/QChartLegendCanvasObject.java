/*
 * Canvas object that draws a chart's legend and can be shown or hidden.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.chart.core.api.QChartLegend;
import com.dornelix.canvas.core.api.XComponentModelCanvasObject;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.api.property.IHasVisibility;

public interface QChartLegendCanvasObject extends XComponentModelCanvasObject, IPluginReferencable, IHasVisibility.SingleMutable {

  QChartLegend getLegend();

  /**
   * The chart canvas object whose legend this is.
   */
  QChartGridCanvasObject getChartOwner();

}
