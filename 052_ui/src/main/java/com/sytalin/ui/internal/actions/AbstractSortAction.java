package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QHasSortableData;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Base class for sort actions.
 * 
 *
 */
public abstract class AbstractSortAction extends AbstractContextAction
{
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	protected boolean isEnabled(IActionContext ctx)
	{
		// The subclass check only runs with a non-null target.
		QHasSortableData m = getTarget(ctx);
		
		if (m != null)
			if (isEnabled(m))
				return true;
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#performAction(com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	public void performAction(IActionContext ctx, XActionEvent evt)
	{
		QHasSortableData m = getTarget(ctx);
		
		// getTarget is asked again for the argument, so an override must give the same result on
		// both calls for one context.
		if (m != null)
			performAction(getTarget(ctx));
	}
	
	/**
	 * Gets the QHasSortableData object on which we should perform this action.
	 * @param ctx the ActionContext in which the action is executing.
	 * @return the QHasSortableData object if this action should apply; null if not.
	 */
	protected QHasSortableData getTarget(IActionContext ctx)
	{
		// Protected, so subclasses may find the sortable object another way.
		return ctx.getInterface(QHasSortableData.class);
	}
	
	/**
	 * Determines whether the action should be enabled for the given QHasSortableData.
	 * 
	 * @param m the QHasSortableData object to check.
	 * @return true if the action should be enabled; false if not.
	 */
	protected abstract boolean isEnabled(QHasSortableData m);
	/**
	 * Performs the actions function for the given QHasSortableData.
	 * 
	 * @param m the QHasSortableData object on which we will perform the sort.
	 */
	protected abstract void performAction(QHasSortableData m);
}
