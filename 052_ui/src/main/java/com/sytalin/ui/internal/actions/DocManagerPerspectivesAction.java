/*
 * Opens the dialog for managing a model frame's saved perspectives, running synchronously. It is
 * enabled only when the frame has at least one perspective and the model document grants the
 * save-perspectives permission.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.internal.dialogs.ManagePerspectivesDialog;
import com.sytalin.ui.internal.general.ModelFrame;

public class DocManagerPerspectivesAction extends AbstractSytalinDocAction
{

	@Override
	public void performAction( ModelFrame inTarget )
	{
		ManagePerspectivesDialog.showManagePerspectivesDialog( inTarget );
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		// The size test comes first, so the permission check is skipped when there are no
		// perspectives.
		if ((inTarget.getPerspectives().size() > 0) &&
			(QModelDocument.cCanSavePerspectives.checkPermission( inTarget.getModelDocument(), null )))
		{
			return true;
		}
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}
}
