package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Convenience abstract class for an action whose enabled state depends on
 * the grid selection of its context.
 * 
 *
 */
public abstract class AbstractSpreadsheetSelectionAction extends
		AbstractContextAction
{
	/**
	 * Gets an object that implements the MatrixGridUISelection
	 * interface for this action.
	 * 
	 * @param ctx the ActionContext in which the action is executing.
	 * @return the MatrixGridUISelection object that this action may use to
	 * 	determine its target.
	 */
	MatrixGridUISelection getTarget(IActionContext ctx)
	{
		// Null when the context has no grid selection, which disables the action.
		return ctx.getInterface(
			MatrixGridUISelection.class);
	}
	
	/**
	 * Determines whether the action should be enabled.
	 * 
	 * @param ctx the context in which the Action is executing.
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		MatrixGridUISelection m = getTarget(ctx);
		
		if (m != null)
		{
			// The subclass decides from the selection, and it is only asked when a selection
			// exists.
			if (isEnabled(m))
				return true;
		}
		
		return false;
	}

	/**
	 * Implementation should determine whether action should be enabled,
	 * based on the given MatrixGridUISelection item.
	 * 
	 * @param m the MatrixGridUISelection which will be used to
	 * 	determine enabled state.
	 * @return true if the selection indicates that this action should
	 * 	be enabled; false if not.
	 */
	protected abstract boolean isEnabled(MatrixGridUISelection m);
}
