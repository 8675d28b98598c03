package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarPulldownButton;

/**
 * Shows the drop down requested by the action.
 * 
 */
public class GenericCanvasLayoutAction extends AbstractContextAction {

	/**
	 * Shows the popup if the event comes from a pulldown button.
	 */
	public void performAction(IActionContext context, XActionEvent action) {

		// Events from any other source do nothing. Only the pulldown button can show its popup.
		if (action.getSource() instanceof InspectorToolBarPulldownButton) {
			((InspectorToolBarPulldownButton) action.getSource()).showPopup();
		}

	}

	/**
	 * Enabled if context is a canvas component in layout mode whose canvas can be laid out.
	 */
	protected boolean isEnabled(IActionContext context) {
		XCanvasComponent cc = context.getInterface(XCanvasComponent.class);
		// cc is checked before its interaction mode is read, and the canvas before canLayout is
		// asked.
		if (cc != null && cc.getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout && cc.getCanvas() != null
				&& cc.getCanvas().canLayout()) {
			return true;
		} else {
			return false;
		}
	}
}
