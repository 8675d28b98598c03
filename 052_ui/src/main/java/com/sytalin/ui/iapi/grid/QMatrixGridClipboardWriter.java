/*
 * Declares a clipboard owner that writes matrix grid content, either a selection range or a whole
 * projection. The factory chooses between the two writer variants.
 */
package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.range.QProjectionRange;
import com.sytalin.ui.internal.clipboard.SpreadsheetClipboardWriter;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;

public interface QMatrixGridClipboardWriter extends ApplicationClipboardOwner {

	public static final Factory cFactory = new Factory();

	public boolean isSelectionOnly();

	public boolean isForceIncludeHeaders();

	static class Factory {

		/**
		 * Both factory methods cast the grid to MatrixGridComponent, so passing any other
		 * QMatrixGridComponent implementation throws ClassCastException before a writer is built.
		 */
		public QMatrixGridClipboardWriter createSelectionClipboardWriter(QMatrixGridComponent<?> spreadsheet, QProjectionRange selectionRange) {
			return new SpreadsheetClipboardWriter.Selection((MatrixGridComponent<?>) spreadsheet, selectionRange);
		}

		public QMatrixGridClipboardWriter createViewClipboardWriter(QMatrixGridComponent<?> spreadsheet, QProjection projection) {
			return new SpreadsheetClipboardWriter.View((MatrixGridComponent<?>) spreadsheet, projection);
		}
	}
}
