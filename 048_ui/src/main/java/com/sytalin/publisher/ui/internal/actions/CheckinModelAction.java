/*
 * Checks a checked-out model back in through the publisher workflow, for the model frame found in
 * the action context.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CheckinModelAction extends AbstractPublishAction {

	@Override
	protected void performAction(IActionContext context) {
		QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
		if (modelFrame != null) {
			PublisherWorkflow.checkin(modelFrame);
		}
	}

	/**
	 * Enable only when the model is checked out *and* locked.
	 */
	@Override
	protected boolean isEnabled(QModelDocumentFrame modelCntx) {
		PublisherModelManager manager = PublisherModelManager.getModelManager();
		// The base check runs first, so the manager is only asked about a non-null model document;
		// then both checked-out and locked must hold.
		return super.isEnabled(modelCntx) && manager.isCheckedOut(modelCntx.getModelDocument()) && manager.isModelLocked(modelCntx.getModelDocument());
	}
}
