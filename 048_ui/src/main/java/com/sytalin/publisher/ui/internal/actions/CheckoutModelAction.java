/*
 * Starts checkout of the context's model by passing the frame's underlying frame to the workflow;
 * a context without a model frame does nothing.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CheckoutModelAction extends AbstractPublishAction {

	@Override
	protected void performAction(IActionContext context)  {
		final QModelDocumentFrame model = QActionUtils.cInstance.getModelFrame(context);
		if (model != null) {
			PublisherWorkflow.checkoutModel(model.getFrame());
		}
	}
}
