/*
 * Menu action that opens the credential manager dialog for a model document frame, enabled only
 * when the frame has a session whose role is the model document's modeler role.
 */
package com.sytalin.scripting.ui.internal.security;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.api.actions.AbstractDocAction;

public class ShowCredentialManagerAction extends AbstractDocAction {
	@Override
	protected boolean isEnabled(XDocumentFrame target) {
		QModelDocumentFrame frame = (QModelDocumentFrame)target;
		return frame.getSession()!=null && frame.getSession().getRole() == frame.getModelDocument().getModelerRole();
	}
	
	@Override
	public void performAction(XDocumentFrame target) {
		ScriptingCredentialManagerPane.showScriptingCredentialManagerDialog((QModelDocumentFrame)target);
	}
}
