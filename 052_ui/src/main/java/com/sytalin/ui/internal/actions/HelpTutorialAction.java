/*
 * Shows the tutorial on the Application target that AbstractAppAction hands in when the action is
 * performed.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class HelpTutorialAction extends AbstractAppAction
{
    public void performAction(Application target, IActionContext context)
    {
	target.showTutorial();
    }
}
