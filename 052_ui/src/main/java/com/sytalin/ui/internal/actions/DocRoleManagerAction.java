/*
 * Opens the roles manager pane for a model frame. It shows only in professional-or-plus editions,
 * is enabled when a model document exists and can add a role, and runs synchronously outside a
 * transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.general.RolesManagerPane;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DocRoleManagerAction extends AbstractSytalinDocAction
{

	@Override
	public void performAction( ModelFrame inTarget )
	{
		RolesManagerPane.showRolesManager( inTarget );
	}

	@Override
	public void update( XAction ioAction, IActionContext inContext )
	{
		super.update( ioAction, inContext );
		ioAction.setVisible( Application.instance().isProfessionalOrPlusEdition() );
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		// The model document is checked for null before canAddRole is called on it.
		if ( inTarget.getModelDocument() != null && inTarget.getModelDocument().canAddRole() )
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}

}
