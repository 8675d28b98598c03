/*
 * Expands every node through a QCanExpandAll target looked up in the context by the typed base
 * class. Enabling follows canExpandAllNodes.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.actionable.QCanExpandAll;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class NodeExpandAllAction extends AbstractTypedContextAction<QCanExpandAll>
{
    public NodeExpandAllAction()
    {
	super(QCanExpandAll.class);
    }

    @Override
    protected void performAction(QCanExpandAll target, IActionContext context, XActionEvent event)
    {
	// Called without re-checking canExpandAllNodes.
	target.expandAllNodes();
    }
    
    @Override
    protected boolean isEnabled(QCanExpandAll target)
    {
	return target.canExpandAllNodes();
    }
}
