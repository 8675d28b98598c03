/*
 * Copies a view through the view-editing interface found in the context, enabled only when such a
 * target exists and reports it can copy. performAction relies on that check and runs outside a
 * transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.ViewEditActionable;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class EditCopyViewAction extends AbstractContextAction
{

	/**
	 * Null when the context holds no view-editing interface.
	 */
	ViewEditActionable getTarget( IActionContext inContext )
	{
		return inContext.getInterface( ViewEditActionable.class );
	}

	@Override
	protected boolean isEnabled( IActionContext inContext )
	{
		ViewEditActionable target = getTarget( inContext );
		if ( target != null && target.canCopyView() )
		{
			return true;
		}
		return false;

	}

	public void performAction( IActionContext ioContext, XActionEvent inEvent )
	{
		ViewEditActionable target = getTarget( ioContext );
		target.doCopyView();
	}

	public boolean runInTransaction()
	{
		return false;
	}

}
