/*
 * Builds matrix coordinates and evaluation context for expressions in one cell of a chart grid.
 * The cell is chosen by settable row and column indexes. The category slicer, environment and
 * matrix all come from the chart grid passed to the constructor. Callers set the row and column
 * before calling getCoordinate.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;

public class ChartGridExpressionManager implements QExpressionManager {
  public ChartGridExpressionManager(QChartGrid inChartGrid) {
    // The argument is cast to QInternalChartGrid, so a chart grid that does not implement it
    // throws a ClassCastException at construction.
    chartGrid = (QInternalChartGrid)inChartGrid;
  }

  public QCategorySlicer getCategorySlicer() {
    return chartGrid.getFilterAxis().getCategorySlicer();
  }

  public XCoordinate getCoordinate() {
    // The coordinate has one slot per matrix dimension (the matrix arity).
    final XCoordinate.Mutable coordinate = XCoordinate.cFactory.createMutable(getMatrix().getArity());
    // Each dimension starts at Integer.MIN_VALUE. Any dimension that the filter slicer and the row
    // and column axes do not fill keeps this value.
    coordinate.setAllDimensions(Integer.MIN_VALUE);
    getCategorySlicer().fillCoordinate(getMatrix(),coordinate);
    // A negative row skips the row axis. For example, row = -1 with column = 2 fills only the
    // filter dimensions and the column axis's dimensions for offset 2.
    int row = getRow();
    if (row >= 0) {
      chartGrid.getRowAxis().fillCoordinateForOffset(coordinate,row);
    }
    int column = getColumn();
    if (column >= 0) {
      chartGrid.getColumnAxis().fillCoordinateForOffset(coordinate,column);
    }
    return coordinate;
  }

  public QEnvironment getEnvironment() {
    return chartGrid.getProjection().getEnvironment();
  }

  @Override public QInternalMatrix getMatrix() {
    return chartGrid.getMatrix();
  }

  public int getRow() {
    return _row;
  }

  public void setRow(int inRow) {
    _row = inRow;
  }

  public int getColumn() {
    return _column;
  }

  public void setColumn(int inColumn) {
    _column = inColumn;
  }

  /**
   * Both indexes start at 0, so a new manager points at the first row and first column until they
   * are set.
   */
  private int _column = 0;

  private int _row = 0;

  protected QInternalChartGrid chartGrid;

}
