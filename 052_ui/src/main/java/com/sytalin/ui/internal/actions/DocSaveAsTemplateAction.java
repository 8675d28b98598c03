/*
 * Saves the current model document frame as a template, offered only while the template preference
 * flag is on.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.QTemplatePreferences;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.api.actions.AbstractDocAction;

@SuppressWarnings("serial")
public class DocSaveAsTemplateAction extends AbstractDocAction {

	@Override
	public void performAction(XDocumentFrame target) {
		((QModelDocumentFrame) target).saveAsTemplate();
	}

	/**
	 * Both the base enablement and the static cEnableTemplates flag must be true.
	 */
	@Override
	protected boolean isEnabled(XDocumentFrame target) {
		return super.isEnabled(target) && QTemplatePreferences.cEnableTemplates;
	}
}
