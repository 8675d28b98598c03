/*
 * Supplies a CellWidgetUI only for canvas objects that are QCellWidget instances, and null for any
 * other object. GenericFactory creates each instance from the CellWidgetUI class.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QCellWidget;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class CellWidgetUIFactory extends GenericFactory<CellWidgetUI> implements ICanvasObjectUIFactory<CellWidgetUI> {

	public CellWidgetUIFactory(){
		super(CellWidgetUI.class);
	}

	public CellWidgetUI createUIFor(XCanvasObject object) {
		if (object instanceof QCellWidget)
			return create();
		else
			return null;
	}
}
