package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasFullProjectionProperties;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * Abstract action which performs actions on boolean
 * properties of QHasFullProjectionProperties objects.
 * 
 *
 */
public abstract class AbstractProjectionAction extends
	AbstractContextInspectorAction<Boolean>
{
    /**
     * Retrieves the QHasFullProjectionProperties object for the given
     * IActionContext.
     * 
     * @param ctx the context to check.
     * @return the QHasFullProjectionProperties object if one is found; null if not.
     */
    QHasFullProjectionProperties getTarget(IActionContext ctx)
    {
    	// Null when the context has no QHasFullProjectionProperties. The action is then disabled,
    	// getValue returns false and setValue does nothing.
    	return ctx.getInterface(QHasFullProjectionProperties.class);
    }
    
	/**
	 * Returns a list of possible values for the given
	 * context.  The possible values are all boolean values.
	 */
	public Collection<Boolean> getPossibleValues(IActionContext ctx)
	{
		// The possible values are the two booleans from this shared collection.
		return CollectionUtilities.cBooleans;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		QHasFullProjectionProperties p = getTarget(ctx);
    	
		// Subclass checks only run when a target exists.
		if (p != null && isEnabled(p))
			return true;
		
		return false;
	}

	/**
	 * Implementation will determine whether the action
	 * is enabled for the given QHasFullProjectionProperties.
	 * 
	 * @param p the QHasFullProjectionProperties to check.
	 * @return true if action is enabled.
	 */
	protected abstract boolean isEnabled(QHasFullProjectionProperties p);

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public Boolean getValue(IActionContext ctx)
	{
		QHasFullProjectionProperties p = getTarget(ctx);
		
    	// Without a target the value is false rather than null.
    	return (p != null ? getBooleanValue(p) : false);
	}

	/**
	 * Implementation should return the correct boolean value
	 * for the action.
	 * 
	 * @param p the QHasFullProjectionProperties to check.
	 * @return the boolean value of the property.
	 */
	protected abstract boolean getBooleanValue(QHasFullProjectionProperties p);

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#setValue(com.dornelix.general.ui.api.actions.context.IActionContext, java.lang.Object)
	 */
	@Override
	public void setValue(IActionContext ctx, Boolean value)
	{
		
		QHasFullProjectionProperties p = getTarget(ctx);
		
		if (p != null)
		{
			// Any edit in progress is ended first, so the property changes only after it, and only
			// when a target exists.
			Application.instance().endCurrentEdit();
			
			// A null value throws NullPointerException on unboxing.
			boolean val = value.booleanValue();
			
			setBooleanValue(p,val);
		}
	}
	
	/**
	 * Implementation should set the boolean property to
	 * the given value.
	 * 
	 * @param p the QHasFullProjectionProperties object to apply the
	 * 	given value to.
	 * @param value the boolean value.
	 */
	protected abstract void setBooleanValue(QHasFullProjectionProperties p, boolean value);
}
