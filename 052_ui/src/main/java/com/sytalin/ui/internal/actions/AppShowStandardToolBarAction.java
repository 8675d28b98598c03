package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Inspector Action to show or hide the Standard (model) toolbar of the ModelFrame of the given IActionContext.
 * 
 *
 */
public class AppShowStandardToolBarAction extends AbstractAppInspectorAction<Boolean>
{

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	public Boolean getValue(IActionContext ctx)
	{
		ModelFrame mf = SytalinActionUtils.instance.getModelFrame(ctx);
		
		// With no frame the toolbar reads as hidden.
		if (mf == null)
			return false;
		
		return mf.isModelToolbarVisible();
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#setValue(com.dornelix.general.ui.api.actions.context.IActionContext, java.lang.Object)
	 */
	public void setValue(IActionContext ctx, Boolean value)
	{
		ModelFrame mf = SytalinActionUtils.instance.getModelFrame(ctx);
		
		if (mf != null)
			mf.setModelToolbarVisible(value.booleanValue());
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		// Enabled only while a document is open. getApplication is used without a null check, so
		// it must return an instance at this point.
		return SytalinActionUtils.instance.getApplication().hasOpenDocument();
	}
}
