/*
 * Projected view of a spreadsheet matrix. It carries a drag-and-drop flavor and a factory that
 * makes empty views, copies, or views over a given projection.
 */
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalMatrixView;
import com.dornelix.general.core.api.factory.IFactory;

import java.awt.datatransfer.DataFlavor;

public abstract interface QMatrixView extends QProjectedView {
	/**
	 * JVM-local MIME type naming this interface, so transfers stay within one JVM.
	 */
	DataFlavor cSpreadsheetViewFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + QMatrixView.class.getName(), null);
	Factory cFactory = QInternalMatrixView.cFactory;

	public abstract boolean isModelingMatrix();

	public abstract QMatrixView createCopy();

	public static abstract interface Factory extends IFactory<QMatrixView> {
		QMatrixView create();

		QMatrixView create(QMatrixView inView);

		QMatrixView create(QFullProjection inProjection);
	}
}
