/*
 * Exposes the model document's suppress-collapsed-notification flag as a Boolean inspector value.
 * Every method fetches the internal model document from the action context through getTarget. With
 * no document, the value reads false, the action is disabled and setValue does nothing.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.QInternalModelDocument;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ViewToggleHideCollapsedIcon extends AbstractContextInspectorAction<Boolean> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.ui.api.actions.AbstractContextInspectorAction#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public Boolean getValue(IActionContext context) {
		QInternalModelDocument doc = getTarget(context);
		// A missing document reads as false rather than null, so callers always get a definite
		// Boolean.
		return doc != null ? doc.isSuppressCollapsedNotification() : false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.ui.api.actions.AbstractContextInspectorAction#setValue(com.dornelix.general.ui.api.actions.context.IActionContext,
	 * java.lang.Object)
	 */
	@Override
	public void setValue(IActionContext context, Boolean value) {
		QInternalModelDocument doc = getTarget(context);
		if (doc != null) {
			doc.setSuppressCollapsedNotification(value);
		}
	}

	protected boolean isEnabled(IActionContext context) {
		QInternalModelDocument doc = getTarget(context);
		// Without a document, the action is disabled before the document is consulted.
		return doc == null ? false : doc.canSuppressCollapsedNotification();
	}

	/**
	 * Package-private lookup repeated on each call, so each method sees the document of the
	 * current context.
	 */
	QInternalModelDocument getTarget(IActionContext context) {
		return context.getInterface(QInternalModelDocument.class);
	}

}
