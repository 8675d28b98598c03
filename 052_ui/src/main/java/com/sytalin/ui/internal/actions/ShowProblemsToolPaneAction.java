/*
 * Tool pane toggle for the "problems-toolpane" pane. After the base class applies the new state,
 * it hides the frame's problem banner whenever the pane is turned on.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.actions.ActionUtilities;
import com.sytalin.ui.iapi.actions.ShowToolPaneAction;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ShowProblemsToolPaneAction extends ShowToolPaneAction
{
	public ShowProblemsToolPaneAction()
	{
		super("problems-toolpane");
	}

	@Override
	public void setValue(IActionContext context, Boolean value)
	{
		super.setValue(context, value);
		// Turning the pane off leaves the banner as it is; a missing model frame also skips the
		// banner step.
		if (value)
		{
			ModelFrame frame = (ModelFrame) ActionUtilities.getModelFrame(context);
			if (frame != null)
			{
				frame.getProblemManager().hideBanner();
			}
		}
	}
}
