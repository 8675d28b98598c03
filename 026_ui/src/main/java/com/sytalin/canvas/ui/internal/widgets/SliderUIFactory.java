/*
 * Creates a new SliderUI only for QSlider canvas objects; any other object, null included, gives
 * null.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QSlider;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class SliderUIFactory extends GenericFactory<SliderUI> implements ICanvasObjectUIFactory<SliderUI> {

	public SliderUIFactory() {
		super(SliderUI.class);
	}

	@Override
	public SliderUI createUIFor(XCanvasObject object) {
		if (object instanceof QSlider) {
			return create();
		}
		return null;
	}

}
