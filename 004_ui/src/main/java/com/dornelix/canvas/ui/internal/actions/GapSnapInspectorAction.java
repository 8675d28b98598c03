package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Enables or disables gap snapping on a canvas.
 * 
 *
 */
public class GapSnapInspectorAction extends AbstractSnapInspectorAction {

	/**
	 * Turned on using system property.
	 */
	private final static boolean turnedOn = "true".equals(System.getProperty("CanvasUseGapSnaps"));  //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * @see AbstractSnapInspectorAction#isSnapOn(XInternalCanvas)
	 */
	@Override
	protected boolean isSnapOn(XInternalCanvas canvas) {
		return canvas.isGapSnapOn();
	}

	/**
	 * @see AbstractSnapInspectorAction#setSnapOn(XInternalCanvas, boolean)
	 */
	@Override
	protected void setSnapOn(XInternalCanvas canvas, boolean foo) {
		canvas.setGapSnapOn(foo);
	}

	/**
	 * @see AbstractSnapInspectorAction#update(XAction, IActionContext)
	 */
	@Override
	public void update(XAction xaction, IActionContext selection) {
		// Gap snapping stays hidden unless the JVM starts with CanvasUseGapSnaps=true. The
		// property is read once at class load, so changing it later has no effect.
		if(turnedOn) {
			super.update(xaction, selection);
		} else {
			xaction.setVisible(false);
		}
	}
}
