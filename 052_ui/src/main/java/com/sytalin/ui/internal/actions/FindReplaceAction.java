/*
 * Opens the find/replace dialog of the model frame found in the action context. setup reads the
 * "find-only" setting once, and performAction passes that flag to the dialog. isEnabled requires a
 * model frame, and the action runs synchronously and outside a transaction.
 */
package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Shows the find/replace dialog of the current model frame.
 */
public class FindReplaceAction extends AbstractContextAction
{

    /**
     * Defaults to true, but setup always overwrites it.
     */
    boolean findOnly = true;
    
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
	super.setup(action, settings);
	
	final Object t = settings.get("find-only"); //$NON-NLS-1$
	// Only the exact String "true" gives find-only mode; a missing key, "TRUE" or a Boolean value
	// all give false.
	findOnly = (t != null && "true".equals(t)); //$NON-NLS-1$
    }

    
    public void performAction(IActionContext context, XActionEvent event)
    {
	SytalinActionUtils.instance.getModelFrame(context).showFindReplaceDialog(findOnly);
    }
    
    protected boolean isEnabled(IActionContext context)
    {
	if ( SytalinActionUtils.instance.getModelFrame(context) != null )
	    return true;
	return false;	
    }

    public boolean runSynchronously()
    {
	return true;
    }

    public boolean runInTransaction()
    {
	return false;
    }

}
