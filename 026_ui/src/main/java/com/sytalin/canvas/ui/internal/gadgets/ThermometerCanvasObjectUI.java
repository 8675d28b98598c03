/*
 * Canvas UI for thermometer gadgets, narrowing the model type to QThermometer.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QThermometer;

public class ThermometerCanvasObjectUI extends GadgetCanvasObjectUI {
	@Override
	public QThermometer getModel() {
		return (QThermometer)super.getModel();
	}
}
