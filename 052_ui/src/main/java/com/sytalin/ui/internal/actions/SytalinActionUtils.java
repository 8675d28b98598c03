/*
 * Shared QActionUtils implementation reached through the static instance field. getModelFrame
 * prefers a ModelFrame given directly by the context and otherwise asks
 * ModelFrame.getModelFrameFor about the context's component. getComponent picks a UI parent in
 * order: the context's component, else that model frame, else the application's parent frame.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;

public class SytalinActionUtils implements QActionUtils
{
	public static SytalinActionUtils instance=new SytalinActionUtils();

	@Override
	public ModelFrame getModelFrame(IActionContext context)
	{
		ModelFrame modelFrame=context.getInterface(ModelFrame.class);
		if(modelFrame==null)
		{
			Component component=context.getInterface(Component.class);
			modelFrame=ModelFrame.getModelFrameFor(component);
		}
		return modelFrame;
	}

	@Override
	public Application getApplication()
	{
		return Application.instance();
	}

	@Override
	public Component getComponent(IActionContext context)
	{
		Component component=context.getInterface(Component.class);
		if(component!=null)
			return component;
		ModelFrame modelFrame=getModelFrame(context);
		return modelFrame!=null ? modelFrame : getApplication().getParentFrame();
	}
}
