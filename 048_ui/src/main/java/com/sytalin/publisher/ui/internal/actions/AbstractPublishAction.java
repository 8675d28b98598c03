/*
 * Base for publishing actions on a model document frame. Enablement needs a frame found from the
 * action context, a loaded model document and the publish permission on its model. Subclasses
 * narrow this by overriding the frame overload. The final performAction ends any current edit
 * first when shouldEndEdits allows it, then hands the context to the subclass's one-argument
 * performAction.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractPublishAction extends AbstractContextAction {

	protected boolean isEnabled(IActionContext callingContext) {

		QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(callingContext);
		// A context without a frame disables the action, and the short-circuit keeps the frame
		// overload from ever getting null.
		return modelFrame != null && isEnabled(modelFrame);

	}

	protected boolean isEnabled(QModelDocumentFrame modelFrame) {

		return modelFrame.getModelDocument() != null && Publisher.cPublishPermission.checkPermission(modelFrame.getModel(), null);
	}

	protected QModelDocumentFrame getModelFrame(IActionContext context) {
		return QActionUtils.cInstance.getModelFrame(context);
	}

	protected boolean shouldEndEdits() {
		return true;
	}

	protected void endCurrentEdits() {
		DocumentUIApplication.runningInstance().endCurrentEdit();
	}

	@Override
	public final void performAction(IActionContext context, XActionEvent source) {
		if (shouldEndEdits()) {
			endCurrentEdits();
		}
		performAction(context);
	}

	protected abstract void performAction(IActionContext context);

	@Override
	public boolean runInTransaction() {
		return false;
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}

}
