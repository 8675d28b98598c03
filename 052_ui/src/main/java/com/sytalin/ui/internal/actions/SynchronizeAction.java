/*
 * Boolean toggle for the frame's view synchronizer: it reads true only when a synchronizer exists
 * and is enabled, and setting it enables or disables that synchronizer. The action is always
 * enabled; with no frame or no synchronizer, setting does nothing.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.AbstractBooleanSytalinDocAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class SynchronizeAction extends AbstractBooleanSytalinDocAction {

	@Override
	public Boolean getValue(IActionContext context) {
		QInternalModelDocumentFrame frame= getTarget(context);
		if (frame != null && frame.getViewSynchronizer() != null && frame.getViewSynchronizer().isEnabled()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setValue(IActionContext context, Boolean value) {
		QInternalModelDocumentFrame frame= getTarget(context);
		if (frame != null && frame.getViewSynchronizer() != null) {
			frame.getViewSynchronizer().setEnabled(value);
		}
	}

	@Override
	protected boolean isEnabled(QInternalModelDocumentFrame context) {
		return true;
	}

}
