/*
 * Supplies data matrix canvas object UIs through the generic factory. A UI is created only when
 * the object is a data matrix canvas object; any other object returns null.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.chartgrid.core.iapi.canvas.QDataMatrixCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class DataMatrixUIFactory extends GenericFactory<DataMatrixCanvasObjectUI> implements
		ICanvasObjectUIFactory<DataMatrixCanvasObjectUI> {
	public DataMatrixUIFactory() {
		super(DataMatrixCanvasObjectUI.class);
	}

	public DataMatrixCanvasObjectUI createUIFor(XCanvasObject object) {
		// The type test decides whether this factory applies; create() builds a
		// DataMatrixCanvasObjectUI.
		if (object instanceof QDataMatrixCanvasObject) {
			return create();
		} else {
			return null;
		}
	}
}
