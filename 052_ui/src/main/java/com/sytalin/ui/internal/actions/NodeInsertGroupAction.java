/*
 * Wraps the selected projection node range in a new group and reselects the result. getTarget
 * accepts the matrix-view selection only when its projection range is a
 * QInternalProjectionNodeRange. isEnabled also needs canInsertGroup. performAction replaces the
 * target with the range that doInsertGroup returns, then selects it if a grid component is
 * present.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class NodeInsertGroupAction extends AbstractContextAction
{
    private QInternalProjectionNodeRange getTarget(IActionContext context)
    {
	QMatrixViewSelection selection = context.getInterface(QMatrixViewSelection.class);
	if ( selection != null && selection.getSelectedProjectionRange() instanceof QInternalProjectionNodeRange )
	{
	    return (QInternalProjectionNodeRange)selection.getSelectedProjectionRange();
	}
	return null;
    }

    protected boolean isEnabled(IActionContext context)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	if ( target != null && target.canInsertGroup() )
	    return true;
	
	return false;    
    }


    public void performAction(IActionContext context, XActionEvent event)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	// Precondition: isEnabled has passed, since target is used without a null or canInsertGroup
	// check. It is reassigned so the new selection is the returned range, not the old nodes.
	target = target.doInsertGroup();
	MatrixGridComponent<?> comp = (MatrixGridComponent<?>)context.getInterface(MatrixGridComponent.class);
	if ( comp != null )
	{
	    comp.setSelection(target, true);
	}
    }
}
