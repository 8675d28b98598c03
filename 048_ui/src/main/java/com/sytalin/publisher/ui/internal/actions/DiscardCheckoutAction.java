/*
 * Discards the checkout of the context's model and then closes its document. It is enabled when
 * the base conditions hold and the model is checked out, whether locked or not.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DiscardCheckoutAction extends AbstractPublishAction {

	@Override
	protected void performAction(IActionContext context) {
		QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
		if (modelFrame != null) {
			PublisherWorkflow.discardCheckout(modelFrame);
			// The document is closed only after the workflow discard call has returned.
			modelFrame.closeDocument(true, null);
		}
	}

	@Override
	protected boolean isEnabled(QModelDocumentFrame modelCntx) {
		return super.isEnabled(modelCntx) && PublisherModelManager.getModelManager().isCheckedOut(modelCntx.getModelDocument());
	}
}
