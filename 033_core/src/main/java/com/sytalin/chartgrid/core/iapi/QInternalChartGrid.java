/*
 * Internal chart grid contract. It narrows the public getters to internal axis, matrix and
 * projection types. It adds series and point maps, both overall and per cell, plus expression
 * evaluation, a five-index value read with a filter index, series counts and labels, copying, and
 * activate and deactivate calls.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.core.iapi.view.spreadsheet.QInternalColumnAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalPartialProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionPageAxis;
import com.sytalin.core.iapi.view.spreadsheet.QInternalRowAxis;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.paint.SubxIcon;

public interface QInternalChartGrid extends QChartGrid {


  //-------------------------------------------------------------------------
  // Projection
  //-------------------------------------------------------------------------

  @Override public QInternalRowAxis getRowAxis();

  /**
   * These overrides only narrow the return types, so internal callers get the internal axis,
   * matrix and projection types without a cast.
   */
  @Override public QInternalColumnAxis getColumnAxis();

  @Override public QInternalMatrix getMatrix();

  @Override public QInternalChartGrid clone();

  @Override public QInternalPartialProjection getProjection();

  @Override public QInternalProjectionPageAxis getFilterAxis();

  QFilteredChartDataMap getSeriesMap();

  /**
   * In the per-cell map lookups the column comes before the row. In evaluateExpression and get,
   * the row comes first.
   */
  QFilteredChartDataMap getSeriesMap (int inColumn, int inRow);

  QFilteredChartDataMap getPointMap();

  QFilteredChartDataMap getPointMap (int inColumn, int inRow);


  //-------------------------------------------------------------------------
  // Data Access
  //-------------------------------------------------------------------------

  String evaluateExpression(QFormattedExpression formattedExpression, int row, int column, int series, int point);

  /**
   * The expression manager is held by the grid and can be replaced with setExpressionManager.
   */
  ChartGridExpressionManager getExpressionManager();

  void setExpressionManager(ChartGridExpressionManager inExpressionManager);

  boolean hasCollapsedItems();

  /**
   * This is the public four-index read with an extra filter index added at the end.
   */
  QValue get(int row, int column, int series, int point, int filter);

  int getSeriesCount();

  int getPointCount();


  //-------------------------------------------------------------------------
  // Misc
  //-------------------------------------------------------------------------

  String getSeriesLabel(int index);

  SubxIcon getSeriesIcon(int index);

  /**
   * There are two copy methods: the inherited clone and createCopy.
   */
  QInternalChartGrid createCopy();

  /**
   * activate and deactivate are separate lifecycle calls on the grid.
   */
  void activate();

  void deactivate();


}
