package com.sytalin.chartgrid.core.iapi.canvas;

import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.general.core.api.property.XAnonymousProperty;

public interface QInternalChartGridCanvasObject extends QChartGridCanvasObject, QHasChartGridCanvasObject, IHasChart, QInternalMatrixCanvasObject {
  /**
   * Boolean property keyed by the name adjustBoundsForLegend, shared by every chart grid canvas
   * object.
   */
  public static final XAnonymousProperty<Boolean> cAdjustBoundsForLegend = XAnonymousProperty.cFactory.get("adjustBoundsForLegend", Boolean.class, false, false);
  /**
   * Returns the legend canvas object tied to this chart grid object.
   */
  public QInternalChartLegendCanvasObject getLegendObject();

  /**
   * The full projection of the chart's data, the one its data matrix shows.
   */
  public QInternalFullProjection getDataProjection();

  /**
   * Whether the charts fill the object's height, as they do while the row axis holds a single
   * category.
   */
  public boolean isStretchVertically();

  /**
   * Whether the charts fill the object's width, as they do while the column axis holds a single
   * category.
   */
  public boolean isStretchHorizontally();
}
