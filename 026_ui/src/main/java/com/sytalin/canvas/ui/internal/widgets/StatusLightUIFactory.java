/*
 * Supplies StatusLightUI instances to the canvas: createUIFor builds a new one through
 * GenericFactory for QStatusLight objects and returns null for any other object.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QStatusLight;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Create StatusLightUI's.
 */
public class StatusLightUIFactory extends GenericFactory<StatusLightUI> implements ICanvasObjectUIFactory<StatusLightUI> {
	public StatusLightUIFactory() {
		super(StatusLightUI.class);
	}

	@Override
	public StatusLightUI createUIFor(XCanvasObject object) {
		if (object instanceof QStatusLight) {
			return create();
		}
		return null;
	}
}
