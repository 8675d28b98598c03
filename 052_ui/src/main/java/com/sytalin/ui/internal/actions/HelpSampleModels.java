/*
 * Opens the sample-models chooser for the application's active document. isEnabled requires
 * SytalinActionUtils to return an application, and the action runs synchronously and outside a
 * transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class HelpSampleModels  extends AbstractContextAction
{
    protected boolean isEnabled(IActionContext context)
    {	
      if ( SytalinActionUtils.instance.getApplication() != null )
	return true;
      else
	return false;	
    }
    
    public void performAction(IActionContext context, XActionEvent event)
    {
	Application app = SytalinActionUtils.instance.getApplication();
	
	// The application is looked up again rather than carried over from isEnabled, so a null here
	// does nothing.
	if ( app != null )
	{
	    app.showHelpSamplesChooser(app.getActiveDocument());
	}
    }

    public boolean runInTransaction()
    {
	return false;
    }

    public boolean runSynchronously()
    {
	return true;
    }

}
