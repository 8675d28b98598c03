/*
 * Declares the legend canvas object of a chart grid, which can return the chart grid canvas object
 * that owns it. Its shared factory builds ChartGridLegendCanvasObject instances.
 */
package com.sytalin.chartgrid.core.iapi.canvas;

import com.sytalin.chartgrid.core.api.QChartLegendCanvasObject;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridLegendCanvasObject;
import com.dornelix.canvas.core.iapi.IComponentModelCanvasObject;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public interface QInternalChartLegendCanvasObject extends QChartLegendCanvasObject, QHasChartGridCanvasObject, IComponentModelCanvasObject {
 
  public static final IFactory<QInternalChartLegendCanvasObject> cFactory = GenericFactory.create(ChartGridLegendCanvasObject.class);

  public QInternalChartGridCanvasObject getChartOwner();
}
