/*
 * View of a matrix shown as a chart grid, combining projected-view, chart-holder and
 * projection-property behavior. It exposes the chart grid and its data projection. State can be
 * copied in from another chart grid or from a projection. It also declares a transfer flavor and a
 * set of localized context labels for the series, point, row, column, descriptor and page parts of
 * the view.
 */
package com.sytalin.chartgrid.core.api;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chartgrid.core.internal.ChartGridView;
import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.factory.IFactory;

import java.awt.datatransfer.DataFlavor;

public interface QChartGridView extends QProjectedView, IHasChart, QHasProjectionProperties {

  //-------------------------------------------------------------------------
  // Conversion constants
  //-------------------------------------------------------------------------

  public static final DataFlavor cChartViewFlavor = new DataFlavor(QChartGridView.class, "Chart"); //$NON-NLS-1$

  /**
   * These labels are read through Messages when the interface is first initialized. They are then
   * fixed for the life of the class and do not follow later locale changes.
   */
  public static final String cSeriesContext = Messages.getString("QChartGridView_SeriesContext"); //$NON-NLS-1$
  public static final String cPointContext = Messages.getString("QChartGridView_PointContext"); //$NON-NLS-1$
  public static final String cChartRowContext = Messages.getString("QChartGridView_RowContext"); //$NON-NLS-1$
  public static final String cChartRowDescriptorsContext = Messages.getString("QChartGridView_RowDescriptorContext"); //$NON-NLS-1$
  public static final String cChartColumnContext = Messages.getString("QChartGridView_ColumnContext"); //$NON-NLS-1$
  public static final String cChartColumnDescriptorsContext = Messages.getString("QChartGridView_ColumnDescriptorContext"); //$NON-NLS-1$
  public static final String cChartPageContext = Messages.getString("QChartGridView_PageContext"); //$NON-NLS-1$


  //-------------------------------------------------------------------------
  // Factory
  //-------------------------------------------------------------------------

  public static interface Factory extends IFactory<QChartGridView> {

    QChartGridView create();

    QChartGridView create(QMatrix inMatrix);
    
  }
  /**
   * This is a separate ChartGridView.Factory instance from the one behind
   * QInternalChartGridView.cFactory, although both build the same view class.
   */
  public static final Factory cFactory = new ChartGridView.Factory();


  //-------------------------------------------------------------------------
  // General
  //-------------------------------------------------------------------------

  QChartGrid getChartGrid();

  /**
   * Exposes the grid's data in tabular form, alongside the chart grid itself.
   */
  QChartGridDataProjection  getDataProjection();

  /**
   * There are two copy paths: one takes the chart settings of another grid, and the other takes a
   * plain projection.
   */
  void copyFromChartGrid(QChartGrid inChartGrid);

  void copyFrom(QProjection inView);

}
