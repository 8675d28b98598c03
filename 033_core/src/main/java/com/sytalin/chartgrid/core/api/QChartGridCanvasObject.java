/*
 * Canvas object that shows a chart grid on a canvas. It can be built from a matrix, from an
 * existing chart grid or from a projection copy. The matrix view can be shown or hidden, and
 * callers check canShowMatrixView or canHideMatrixView before toggling it.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.chartgrid.core.internal.canvas.ChartGridCanvasObject;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.canvas.core.api.ICanvasObjectFactory;

public interface QChartGridCanvasObject extends QMatrixCanvasObject {

  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public static interface Factory extends ICanvasObjectFactory<QChartGridCanvasObject> {

    QChartGridCanvasObject create(QMatrix matrix);

    QChartGridCanvasObject create(QChartGrid chartGrid);

    QChartGridCanvasObject createFrom(QProjection projectionToCopy);

  }
  /**
   * The public factory is the implementation class's own static instance, so every creation path
   * goes through ChartGridCanvasObject.
   */
  public static final Factory cFactory = ChartGridCanvasObject.cFactory;


  //-------------------------------------------------------------------------
  // General
  //-------------------------------------------------------------------------
  
  QChartGrid getChartGrid();
  
  void setChartGrid(QChartGrid newChart, boolean inTransform);

  boolean canShowMatrixView();
  
  boolean canHideMatrixView();
  
  void setMatrixViewVisible(boolean inValue);
  
  boolean isMatrixViewVisible();

}
