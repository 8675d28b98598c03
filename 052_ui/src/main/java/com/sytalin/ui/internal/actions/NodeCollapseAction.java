/*
 * Collapses nodes through the QCanCollapseNodes target that the typed base class resolves from the
 * context. After a collapse, the grid selection is cleared if the context holds a matrix grid
 * component whose projection hides collapsed nodes.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.actionable.QCanCollapseNodes;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class NodeCollapseAction extends AbstractTypedContextAction<QCanCollapseNodes>
{
    public NodeCollapseAction()
    {
	super(QCanCollapseNodes.class);
    }

    @Override
    protected void performAction(QCanCollapseNodes target, IActionContext context, XActionEvent event)
    {
	// canCollapse is re-checked here as well as in isEnabled, so performing it when the target can
	// no longer collapse does nothing.
	if ( target.canCollapse() )
	{
	    target.collapse();
	    QMatrixGridComponent<?> comp = (QMatrixGridComponent<?>)context.getInterface(QMatrixGridComponent.class);
	    if ( comp != null )
	    {
		// When collapsed nodes are hidden, the selection is cleared instead of being left on nodes
		// the grid no longer shows.
		if ( ((QProjection)comp.getProjection()).isHideCollapsed() ) comp.clearSelection();
	    }
	}
    }
    
    @Override
    protected boolean isEnabled(QCanCollapseNodes target)
    {
	return target.canCollapse();
    }
}
