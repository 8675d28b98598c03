package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;

/**
 * Enables or disables grid snapping on a canvas.
 * 
 *
 */
public class GridSnapInspectorAction extends AbstractSnapInspectorAction {

	/**
	 * @see AbstractSnapInspectorAction#isSnapOn(XInternalCanvas)
	 */
	@Override
	protected boolean isSnapOn(XInternalCanvas canvas) {
		return canvas.isGridSnapOn();
	}

	/**
	 * @see AbstractSnapInspectorAction#setSnapOn(XInternalCanvas, boolean)
	 */
	@Override
	protected void setSnapOn(XInternalCanvas canvas, boolean foo) {
		// Only the grid snap flag changes. Gap and line snapping have their own actions.
		canvas.setGridSnapOn(foo);
	}
}
