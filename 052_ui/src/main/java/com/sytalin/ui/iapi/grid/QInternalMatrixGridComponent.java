/*
 * Extends the public matrix grid contract with printing, page-format, selection-painting and
 * viewer settings used inside the UI module. It also supplies the factory that the public
 * interface's shared factory points to. Every component that factory builds is a
 * MatrixGridComponent, returned as this interface. A PrintInsetsProvider computes print insets
 * from a page format.
 */
package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.print.QMatrixGridPageFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Insets;

public interface QInternalMatrixGridComponent<T extends QProjection> extends QMatrixGridComponent<T> {

	/**
	 * QMatrixGridComponent.cFactory refers to this same instance, so creating a grid through
	 * either interface yields the same kind of component.
	 */
	public static final Factory cFactory = new Factory();

	public QMatrixGridPrintComponent<T> createPrintEquivalent();

	public QInternalProjectionRange getSpreadsheetSelection();

	public void setPrintInsetsProvider(PrintInsetsProvider p);

	public void setPageFormat(QMatrixGridPageFormat pageFormat);

	public QMatrixGridPageFormat getPageFormat();

	public boolean isPaintingSelection();

	public void setIsPaintingSelection(boolean isPainting);

	public void setInViewer(boolean inViewer);

	public static interface PrintInsetsProvider {
		/**
		 * Insets are derived per page format, so changing the format can change the printed
		 * margins.
		 */
		public Insets getPrintInsets(QMatrixGridPageFormat f);
	}

	public class Factory implements QMatrixGridComponent.Factory {
		@Override
		public <T extends QProjection> QInternalMatrixGridComponent<T> create(QMatrixGridComponent.Renderer<T> renderer) {
			// The return type narrows the parent factory's return type (a covariant return), so
			// callers of this factory reach the internal methods without a cast.
			return new MatrixGridComponent<T>(renderer);
		}
	}
}
