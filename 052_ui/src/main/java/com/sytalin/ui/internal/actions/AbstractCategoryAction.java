package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.actionable.QCanCreateItems;
import com.sytalin.engine.api.QNode;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

/**
 * Abstract class for actions on a Category.
 * 
 *
 */
public abstract class AbstractCategoryAction extends AbstractContextAction
{
	/**
	 * Retrieves the appropriate QCanCreateItems object for this
	 * action if this action would apply to the given context.
	 * 
	 * @param context the IActionContext in which the action is executing.
	 * @return the QCanCreateItems object if this action would apply;
	 * 	null if not.
	 */
	QCanCreateItems getTarget(IActionContext context)
	{
		// Null when the context offers no QCanCreateItems; that disables the action and makes
		// performAction a no-op.
		return context.getInterface(
			QCanCreateItems.class);
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext context)
	{
		QCanCreateItems m = getTarget(context);
		
		if (m != null)
			return isEnabled(m);
		
		return false;
	}

	/**
	 * Determines whether this action is enabled for a given
	 * QCanCreateItems object.  Override for specific cases.
	 * The default implementation always returns true.
	 * 
	 * @param m the QCanCreateItems object whose enabled state we are checking.
	 * @return true if the Action should be enabled; false if not.
	 */
	protected boolean isEnabled(QCanCreateItems m)
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#performAction(com.dornelix.general.ui.api.actions.context.IActionContext, com.dornelix.general.ui.api.actions.XActionEvent)
	 */
	public void performAction(IActionContext context, XActionEvent evt)
	{
		QCanCreateItems m = getTarget(context);
		
		if (m != null)
		{
			// The result must not be null when a grid is present, because size() is called on it
			// below.
			List<? extends QNode> objects = performInsertAction(m, evt);
	        QMatrixGridComponent<? extends QProjection> s = (QMatrixGridComponent)ObjectUtilities.cast(
	       		context.getInterface(QMatrixGridComponent.class));
	        // An empty result leaves the selection alone. Otherwise the first created node is
	        // selected, and when several were created the last one is selected again with the
	        // first flag set to true.
	        if(s != null && objects.size() > 0)
	        {
	        	s.selectNode(objects.get(0), false, true);
	        	if(objects.size() > 1)
	        		s.selectNode(
	        			objects.get(objects.size() - 1), true, true);
	        }
		}
	}

	/**
	 * Performs the Action's function on the given QCanCreateItems object.
	 * 
	 * @param m the QCanCreateItems object on which we will perform
	 * 	the action.
	 * @param evt the XActionEvent being processed.
	 * @return the QNodes that were created by this Insert action.
	 */
	public List<? extends QNode> performInsertAction(QCanCreateItems m, XActionEvent evt)
	{
		// Subclasses must override this; reaching the base version throws.
		throw new RuntimeException("Action not implemented.");
	}
}
