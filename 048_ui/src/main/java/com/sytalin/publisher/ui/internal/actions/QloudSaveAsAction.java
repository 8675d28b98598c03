/*
 * Save As for model documents with one added rule: any non-null checked-out property on the
 * document disables it.
 */
package com.sytalin.publisher.ui.internal.actions;

import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.ui.internal.actions.ModelDocSaveAsAction;
import com.dornelix.document.ui.api.XDocumentFrame;

public class QloudSaveAsAction extends ModelDocSaveAsAction {

	@Override
	protected boolean isEnabled(XDocumentFrame target) {
		if (super.isEnabled(target)) {
			return target.getDocument().get(PublisherModelManager.CHECKED_OUT_PROPERTY)==null;
		}
		return false;
	}
}
