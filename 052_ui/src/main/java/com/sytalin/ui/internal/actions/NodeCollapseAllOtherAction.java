/*
 * Calls collapseAllOther on the QCanCollapseNodes target that the typed base class resolves from
 * the context. It is enabled only while that target reports canCollapseAllOther.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.actionable.QCanCollapseNodes;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class NodeCollapseAllOtherAction extends AbstractTypedContextAction<QCanCollapseNodes>
{
    public NodeCollapseAllOtherAction()
    {
	super(QCanCollapseNodes.class);
    }

    @Override
    protected void performAction(QCanCollapseNodes target, IActionContext context, XActionEvent event)
    {
	// Unlike single collapse, no re-check or selection change happens here.
	target.collapseAllOther();
    }
    
    @Override
    protected boolean isEnabled(QCanCollapseNodes target)
    {
	return target.canCollapseAllOther();
    }
}
