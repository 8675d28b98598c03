/*
 * Removes the group around the selected projection node range and moves the grid selection to the
 * resulting range. getTarget keeps only a QInternalProjectionNodeRange selection. isEnabled and
 * performAction both require canRemoveGroup, so performing it on a selection that no longer allows
 * removal does nothing.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class NodeRemoveGroupAction extends AbstractContextAction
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
    
    public void performAction(IActionContext context, XActionEvent event)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	if ( target != null && target.canRemoveGroup() )
	{
	    // The target is replaced with the returned range so the selection follows the result.
	    // Without a grid component in the context, the group is still removed but the selection is
	    // left as it was.
	    target = target.doRemoveGroup();
	    MatrixGridComponent<?> comp = (MatrixGridComponent<?>)context.getInterface(MatrixGridComponent.class);
	    if ( comp != null )
	    {
		comp.setSelection(target, true);
	    }
	}
    }
    
    protected boolean isEnabled(IActionContext context)
    {
	QInternalProjectionNodeRange target = getTarget(context);
	if ( target != null && target.canRemoveGroup() )
	    return true;	
	return false;    
    }
}
