/*
 * Saves a checkpoint of a checked-out model through the publisher workflow, and is enabled on the
 * same terms as check-in: base permission, checked out and locked.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CheckpointSaveAction extends AbstractPublishAction {

	@Override
	protected void performAction(IActionContext context) {
		final QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
		if (modelFrame != null) {
			PublisherWorkflow.checkPointSave(modelFrame);
		}
	}

	@Override
	protected boolean isEnabled(QModelDocumentFrame modelCntx) {
		PublisherModelManager manager = PublisherModelManager.getModelManager();
		// The base check rejects a missing document first, so the manager never sees a null
		// document.
		return super.isEnabled(modelCntx) && manager.isCheckedOut(modelCntx.getModelDocument()) && manager.isModelLocked(modelCntx.getModelDocument());
	}
}
