/*
 * Asks the shared HelpManager to show the help contents each time the action is performed, with no
 * enabling check of its own.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.help.HelpManager;

/**
 * Issues a command to show the help contents.
 */
public class HelpContentsAction extends AbstractContextAction
{
    public void performAction(IActionContext context, XActionEvent event)
    {
        HelpManager.instance().showHelp();
    }
}
