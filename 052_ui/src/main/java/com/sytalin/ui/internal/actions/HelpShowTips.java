/*
 * Exposes the tips dialog as a boolean toggle. getValue reports whether the shared TipsDialog is
 * showing. setValue hides the dialog for false and runs it with the application for true.
 * isEnabled only needs an application, but setValue acts only when the context also has a model
 * frame.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.tips.TipsDialog;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Turns on and off the hint tips.
 */
public class HelpShowTips extends AbstractContextInspectorAction<Boolean>
{
    protected boolean isEnabled(IActionContext context)
    {	
      if ( SytalinActionUtils.instance.getApplication() != null )
	return true;
      else
	return false;	
    }

    public Boolean getValue (IActionContext context)
    {
	return TipsDialog.instance().isShowing();
    }

    public void setValue (IActionContext context, Boolean value)
    {
	if ( SytalinActionUtils.instance.getModelFrame(context) != null )
	{
	    // value is unboxed here, so it must not be null.
	    if ( !value )
		TipsDialog.instance().hide();
	    else
		TipsDialog.instance().run(SytalinActionUtils.instance.getApplication());
	}	    
    }
    
}
