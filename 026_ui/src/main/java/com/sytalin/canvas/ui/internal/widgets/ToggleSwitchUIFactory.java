/*
 * Supplies ToggleSwitchWrapperUI instances to the canvas: createUIFor builds a new one through
 * GenericFactory only when the object is a QToggleSwitch, and returns null otherwise.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QToggleSwitch;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * Create ToggleSwitchWrapperUI's.
 */
public class ToggleSwitchUIFactory extends GenericFactory<ToggleSwitchWrapperUI> implements ICanvasObjectUIFactory<ToggleSwitchWrapperUI> {
	public ToggleSwitchUIFactory() {
		super(ToggleSwitchWrapperUI.class);
	}

	@Override
	public ToggleSwitchWrapperUI createUIFor(XCanvasObject object) {
		if (object instanceof QToggleSwitch) {
			return create();
		}
		return null;
	}
}
