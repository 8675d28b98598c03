/*
 * Marks a component canvas object that can return the internal chart grid it belongs to.
 */
package com.sytalin.chartgrid.core.iapi.canvas;

import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;

public interface QHasChartGridCanvasObject extends IComponentModelCanvasObject {
  public QInternalChartGrid getChartGrid();

}
