/*
 * Minimizes the tab view found in the action context. The action is enabled only while that view
 * reports it can be minimized. The constructor gives the base class the tab view type, which is
 * the type of target these methods receive.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.view.QTabView;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

/**
 * Action that will set minimized to true on the target view
 */
public class ViewMinimizeWindowAction extends AbstractTypedContextAction<QTabView> {

	public ViewMinimizeWindowAction() {
		super(QTabView.class);
	}

	/*
	 * @see com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction#isEnabled(java.lang.Object)
	 */
	@Override
	protected boolean isEnabled(QTabView target) {
		return target.canMinimize();
	}

	/*
	 * @see com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction#performAction(java.lang.Object,
	 *      com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	@Override
	protected void performAction(QTabView target, IActionContext context, XActionEvent event) {
		// This action only ever sets minimized to true; nothing here clears it.
		target.setMinimized(true);
	}
}
