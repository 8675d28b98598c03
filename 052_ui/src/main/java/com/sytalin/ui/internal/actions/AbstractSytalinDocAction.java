package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An abstract convenience class to use for actions on ModelFrames.
 * Use this class to handle enabled state and necessary casting.
 * 
 *
 */
public abstract class AbstractSytalinDocAction extends AbstractContextAction
{
	/**
	 * Retrieves the ModelFrame target for this context.
	 * 
	 * @param ctx the context in which the Action is executing
	 * @return the ModelFrame if one can be found; null if not.
	 */
	protected ModelFrame getTarget(IActionContext ctx)
	{
		// Null when no ModelFrame is found for the context.
		return SytalinActionUtils.instance.getModelFrame(ctx);
	}
	

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		// No frame means disabled; the subclass hook only sees a non-null frame.
		ModelFrame mf = getTarget(ctx);
		
		if (mf != null)
			if(isEnabled(mf))
				return true;
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#performAction(com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	public void performAction(IActionContext ctx, XActionEvent evt)
	{
		ModelFrame mf = getTarget(ctx);
		if (mf != null)
		{
			// Edits are ended before the subclass runs unless shouldEndEdits is overridden to
			// return false. With no frame neither step happens.
			if (shouldEndEdits())
				endCurrentEdits();
			
			this.performAction(mf);
		}
	}
	
	/**
	 * Determines whether this action is enabled for
	 * the given ModelFrame.  The default implementation
	 * always returns true;
	 * 
	 * @param mf the ModelFrame to use
	 * @return true if the Action should be enabled; false if not.
	 */
	protected boolean isEnabled(ModelFrame mf)
	{
		return true;
	}
	
	/**
	 * Determines whether current edits are ended before the action
	 * is performed.
	 * @return true if we need to end edits for this action.
	 */
	protected boolean shouldEndEdits() {
		// Override to return false to leave an edit in progress untouched.
		return true;
	}
	
	/**
	 * Ends any current edits being performed by the application.
	 */
	protected void endCurrentEdits() {
		// This goes through the Application singleton, not through the frame passed to
		// performAction.
		Application.instance().endCurrentEdit();
	}
	
	/**
	 * Performs the action's function on the given ModelFrame.
	 * 
	 * @param mf the ModelFrame on which the Action should execute.
	 */
	public void performAction(ModelFrame mf)
	{
		// Subclasses must override this; reaching the base version throws.
		throw new RuntimeException("Action not implemented.");
	}
}
