package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;

/**
 * Enables or disables line snapping on a canvas.
 * 
 *
 */
public class LineSnapInspectorAction extends AbstractSnapInspectorAction {

	/**
	 * @see AbstractSnapInspectorAction#isSnapOn(XInternalCanvas)
	 */
	@Override
	protected boolean isSnapOn(XInternalCanvas canvas) {
		return canvas.isLineSnapOn();
	}

	/**
	 * @see AbstractSnapInspectorAction#setSnapOn(XInternalCanvas, boolean)
	 */
	@Override
	protected void setSnapOn(XInternalCanvas canvas, boolean foo) {
		// Only the line snap flag changes. Grid and gap snapping have their own actions.
		canvas.setLineSnapOn(foo);
	}
}
