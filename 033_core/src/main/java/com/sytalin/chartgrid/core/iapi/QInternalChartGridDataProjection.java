/*
 * Internal data projection of a chart grid, which returns the full internal projection type and
 * carries a settable selection range.
 */
package com.sytalin.chartgrid.core.iapi;

import com.sytalin.chartgrid.core.api.QChartGridDataProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;

public interface QInternalChartGridDataProjection extends QChartGridDataProjection {

  @Override QInternalFullProjection getProjection();

  void setSelection(QInternalProjectionRange selection);

  QInternalProjectionRange getSelection();

}
