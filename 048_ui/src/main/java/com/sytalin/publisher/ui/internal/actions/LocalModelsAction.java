/*
 * Opens a locally cached model through the workflow, passing the frame's underlying frame.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class LocalModelsAction extends AbstractPublishAction {

	@Override
	protected void performAction(IActionContext context) {
		QModelDocumentFrame modelFrame = getModelFrame(context);
		if (modelFrame != null) {
			PublisherWorkflow.openLocalModel(modelFrame.getFrame());
		}
	}

	@Override
	protected boolean isEnabled(QModelDocumentFrame modelCntx) {
		// Needs at least one locally cached model, so an empty cache disables the action even for
		// a user who may publish.
		return super.isEnabled(modelCntx) && PublisherModelManager.getModelManager().getLocallyCachedModels().size() > 0;
	}
}
