/*
 * Canvas UI for dial gadgets, narrowing the model type to QDial.
 */
package com.sytalin.canvas.ui.internal.gadgets;

import com.sytalin.canvas.core.iapi.gadgets.QDial;

public class DialCanvasObjectUI extends GadgetCanvasObjectUI {
	@Override
	public QDial getModel() {
		return (QDial)super.getModel();
	}
}
