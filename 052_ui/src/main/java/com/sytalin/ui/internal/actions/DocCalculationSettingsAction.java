/*
 * Opens the calculation settings dialog of a model frame, enabled only when the frame allows its
 * calculation settings to change, running synchronously.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;

public class DocCalculationSettingsAction extends AbstractSytalinDocAction
{

	public void performAction( ModelFrame inModelFrame )
	{
		inModelFrame.showCalculationSettingsDialog();
	}

	@Override
	protected boolean isEnabled( ModelFrame inTarget )
	{
		return inTarget.canChangeCalculationSettings();
	}

	public boolean runSynchronously()
	{
		return true;
	}
}
