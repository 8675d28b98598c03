/*
 * Save as template, disabled whenever the document holds a non-null checked-out property; the
 * property is read only when the base check passes.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.ui.internal.actions.DocSaveAsTemplateAction;
import com.dornelix.document.ui.api.XDocumentFrame;

public class QloudSaveAsTemplateAction extends DocSaveAsTemplateAction {

	@Override
	protected boolean isEnabled(XDocumentFrame target) {
		return super.isEnabled(target) &&   target.getDocument().get(PublisherModelManager.CHECKED_OUT_PROPERTY)==null;
	}
}
