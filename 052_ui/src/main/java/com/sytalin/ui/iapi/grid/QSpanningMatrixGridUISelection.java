/*
 * Defines a view selection that can report a separate internal range for each projection passed
 * in.
 */
package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;

public interface QSpanningMatrixGridUISelection extends QMatrixViewSelection {
	public QInternalProjectionRange getSpreadsheetSelection(QProjection projection);
}
