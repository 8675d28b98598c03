/*
 * Defines a selection over a matrix grid that also acts as copy delegate, sortable-data source,
 * context source and holder of ordered items. The range can be replaced after creation through
 * setSelection. The factory builds the single implementation from a grid and a projection range.
 */
package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.sytalin.core.iapi.view.spreadsheet.QHasSortableData;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.selection.ContextSource;

public interface QMatrixGridUISelection extends QMatrixViewSelection, CopyDelegate, QHasSortableData, ContextSource, QHasOrderedItems {

	public static final Factory cFactory =  new Factory();

	public boolean referencesSpreadsheetComponent(QMatrixGridComponent<?> spreadsheet);
	public boolean isEmpty();
	@Override
	public MenuConfiguration getDefaultConfiguration();
	public QInternalProjectionRange getSelectedProjectionRange();
	public void setSelection(QInternalProjectionRange range);

	public static class Factory {
		/**
		 * The cast requires the grid to be a MatrixGridComponent; any other implementation throws
		 * ClassCastException here.
		 */
		public QMatrixGridUISelection create(QMatrixGridComponent<?> matrixGrid, QProjectionRange range) {
			return new MatrixGridUISelection((MatrixGridComponent<?>) matrixGrid, range);
		}
	}
}
