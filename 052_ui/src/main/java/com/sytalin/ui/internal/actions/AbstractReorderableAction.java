package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.actionable.QHasOrderedItems;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Abstract class for actions on the QHasOrderedItems
 * object of the action's context.
 * 
 *
 */
public abstract class AbstractReorderableAction extends AbstractContextAction
{
	/**
	 * Retrieves the appropriate QHasOrderedItems object for this
	 * action if this action would apply to the given context.
	 * 
	 * @param context the IActionContext in which the action is executing.
	 * @return the QHasOrderedItems object if this action would apply;
	 * 	null if not.
	 */
	QHasOrderedItems getTarget(IActionContext context)
	{
		// Null when the context has no QHasOrderedItems.
		return context.getInterface(
			QHasOrderedItems.class);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#update(com.dornelix.general.ui.api.actions.XAction, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void update(XAction action, IActionContext ctx)
	{
		QHasOrderedItems m = getTarget(ctx);
		
		// This overrides update, not isEnabled. With a target the subclass sets the whole action
		// state. Without one the action is only disabled and its visibility is left as it was.
		if(m != null)
			updateAction(action, m);
		else
			action.setEnabled(false);
	}
	/**
	 * Updates the given action based on the state of the given
	 * QHasOrderedItems object.
	 * 
	 * @param action the action to update.  You should not update the visible
	 * flag of this action.
	 * @param m the QHasOrderedItems object
	 */
	protected abstract void updateAction(XAction action, QHasOrderedItems m);

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#performAction(com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	public void performAction(IActionContext context, XActionEvent evt)
	{
		QHasOrderedItems m = getTarget(context);
		
		// No target makes the action a no-op.
		if (m != null)
			performAction(m);
	}

	/**
	 * Performs the Action's function on the given QHasOrderedItems object.
	 * 
	 * @param m the QHasOrderedItems object on which we will perform
	 * 	the action.
	 */
	public abstract void performAction(QHasOrderedItems m);
}
