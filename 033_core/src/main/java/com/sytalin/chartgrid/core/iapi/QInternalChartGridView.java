/*
 * Internal chart grid view. It narrows the public getters to internal types and holds two page
 * formats: one for the chart grid and one for its data projection. It can be initialized from
 * another projected view. Listeners get separate callbacks when either page format changes.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.internal.ChartGridView;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.print.QSpreadsheetPageFormat;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.api.QMatrix;

public interface QInternalChartGridView extends QChartGridView, QInternalProjectedView {

  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public static interface Factory extends QChartGridView.Factory {

    /**
     * Narrows the inherited create(QMatrix) so that it returns the internal view type.
     */
    QInternalChartGridView create(QMatrix inMatrix);

  }
  /**
   * This is another new ChartGridView.Factory, separate from the instance held by
   * QChartGridView.cFactory.
   */
  public static final Factory cFactory = new ChartGridView.Factory();


  //-------------------------------------------------------------------------
  // General
  //-------------------------------------------------------------------------

  QInternalChartGrid getChartGrid();

  QInternalChartGridDataProjection  getDataProjection();

  /**
   * The chart grid and the data projection each have their own page format.
   */
  QChartGridPageFormat getChartGridPageFormat();

  void setChartGridPageFormat(QChartGridPageFormat chartGridPageFormat);

  QSpreadsheetPageFormat getDataProjectionPageFormat();

  void setDataProjectionPageFormat(QSpreadsheetPageFormat dataProjectionPageFormat);

  /**
   * The view's state is taken from an existing internal projected view.
   */
  void initFrom(QInternalProjectedView originalView);

  QInternalChartGridView clone();


  //-------------------------------------------------------------------------
  // Listeners
  //-------------------------------------------------------------------------

  public static interface Listener extends QDocumentView.Listener {

    /**
     * There are two callbacks, one for each page format, so a listener can react to just the one
     * that changed.
     */
    void chartGridPageFormatChanged(QInternalChartGridView sender);

    void dataProjectionPageFormatChanged(QInternalChartGridView sender);

  }

  /**
   * The adapter's two added callbacks have empty bodies, and the remaining events come from
   * QDocumentView.ListenerAdapter.
   */
  public static class ListenerAdapter extends QDocumentView.ListenerAdapter implements Listener {

    @Override public void chartGridPageFormatChanged(QInternalChartGridView sender) { /* no op */ }

    @Override public void dataProjectionPageFormatChanged(QInternalChartGridView sender) { /* no op */ }

  }

}
