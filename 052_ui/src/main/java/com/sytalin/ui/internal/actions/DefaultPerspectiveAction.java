/*
 * Restores a model frame's default perspective, enabled only when the frame has a model and the
 * current thread's session holds the switch-perspectives grant for it.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.api.actions.AbstractDocAction;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

@SuppressWarnings("serial")
public class DefaultPerspectiveAction extends AbstractDocAction {

	/**
	 * Checks in order: base enablement, then a non-null model from the frame cast to ModelFrame,
	 * then a grant created for that model tested against the current thread's session; any failed
	 * step gives false.
	 */
	@Override
	protected boolean isEnabled(XDocumentFrame target) {
		if (super.isEnabled(target)) {
			QInternalModel model = ((ModelFrame) target).getModel();
			if (model != null) {
				XGrant<QInternalModel, XGrant.NullTarget> grant = SytalinCoreGrants.cSwitchPerspectives.create(model);
				return CurrentSession.getThreadCurrentSession().isAuthorized(grant);
			}
		}

		return false;
	}

	@Override
	public void performAction(XDocumentFrame target) {
		((ModelFrame) target).restoreDefaultPerspective();
	}
}
