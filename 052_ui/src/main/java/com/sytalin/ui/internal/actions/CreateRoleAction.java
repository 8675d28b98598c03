/*
 * Opens the create-role pane for a model frame. Enabling needs the base checks, a model document
 * and that document's permission to add a role; visibility is decided separately by the
 * application edition.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.CreateRolePane;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * 
 * Shows the pane for creating a role
 *
 */
public class CreateRoleAction extends AbstractSytalinDocAction
{

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		// The model document is checked for null before canAddRole is called on it.
		if (super.isEnabled( inTarget ) && (inTarget.getModelDocument() != null) && (inTarget.getModelDocument().canAddRole()))
		{
			return true;
		}
		return false;

	}

	@Override
	public void update( XAction ioAction, IActionContext inContext )
	{
		super.update( ioAction, inContext );
		// Runs after super.update, so the edition check decides visibility last.
		ioAction.setVisible( Application.instance().isProfessionalOrPlusEdition() );
	}

	@Override
	public void performAction( ModelFrame inTarget )
	{
		CreateRolePane.showCreatePane( inTarget );
	}

	public boolean runSynchronously()
	{
		return true;
	}
}
