/*
 * Opens the tool pane registered as "audit-trail", enabled only when the base check passes and the
 * model's audit-trail permission check succeeds with a null second argument.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ShowToolPaneAction;

public class DocShowAuditTrailAction extends ShowToolPaneAction {

	public DocShowAuditTrailAction()
	{
		super("audit-trail"); //$NON-NLS-1$
	}

	@Override
	protected boolean isEnabled(QInternalModelDocumentFrame target) {
		return super.isEnabled(target)
			&& QInternalModel.cCanViewAuditTrail.checkPermission((QInternalModel)target.getModel(), null);
	}
}
