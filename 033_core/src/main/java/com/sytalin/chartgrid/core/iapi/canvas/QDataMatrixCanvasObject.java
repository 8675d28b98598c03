/*
 * Declares the matrix canvas object that shows a chart grid's data: its factory builds one from a
 * chart grid, and it exposes that grid and both its full projection and its data projection.
 */
package com.sytalin.chartgrid.core.iapi.canvas;

import com.sytalin.canvas.core.iapi.QInternalMatrixCanvasObject;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridDataProjection;
import com.sytalin.chartgrid.core.internal.canvas.DataMatrixCanvasObject;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.dornelix.canvas.core.api.ICanvasObjectFactory;

public interface QDataMatrixCanvasObject extends QInternalMatrixCanvasObject {
  
  public static interface Factory extends ICanvasObjectFactory<QDataMatrixCanvasObject> {
    public QDataMatrixCanvasObject create(QChartGrid chartGrid);
  }

  /**
   * Callers reach the DataMatrixCanvasObject factory through this interface alone.
   */
  public static final Factory cFactory = DataMatrixCanvasObject.cFactory;

  public QChartGrid getChartGrid();
  
  public QInternalFullProjection getProjection();

  public QChartGridDataProjection getDataProjection();
  
}
