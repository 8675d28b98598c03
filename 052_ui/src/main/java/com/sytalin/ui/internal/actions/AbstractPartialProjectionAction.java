package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * Abstract action which performs actions on boolean
 * properties of QHasProjectionProperties objects.
 *
 * 
 */
public abstract class AbstractPartialProjectionAction extends
        AbstractContextInspectorAction<Boolean>
{

    /**
     * Retrieves the QHasProjectionProperties object for the given
     * IActionContext.
     * 
     * @param ctx the context to check.
     * @return the QHasProjectionProperties object if one is found; null if not.
     */
    QHasProjectionProperties getTarget(IActionContext ctx)
    {
    	// Null when the context has no QHasProjectionProperties. That disables the action, makes
    	// getValue read false and makes setValue a no-op.
    	return ctx.getInterface(QHasProjectionProperties.class);
    }
    
	/**
	 * Returns a list of possible values for the given
	 * context.  The possible values are all boolean values.
	 */
	public Collection<Boolean> getPossibleValues(IActionContext ctx)
	{
		// Every value of the property is one of the two booleans in this shared collection.
		return CollectionUtilities.cBooleans;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		QHasProjectionProperties p = getTarget(ctx);
    	
		// The subclass isEnabled is only ever called with a non-null target.
		if (p != null && isEnabled(p))
			return true;
		
		return false;
	}

	/**
	 * Implementation will determine whether the action
	 * is enabled for the given QHasProjectionProperties.
	 * 
	 * @param p the QHasProjectionProperties to check.
	 * @return true if action is enabled.
	 */
	protected abstract boolean isEnabled(QHasProjectionProperties p);

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public Boolean getValue(IActionContext ctx)
	{
		
		QHasProjectionProperties p = getTarget(ctx);
		
    	// A missing target reads as false, never as null.
    	return (p != null ? getBooleanValue(p) : false);
	}

	/**
	 * Implementation should return the correct boolean value
	 * for the action.
	 * 
	 * @param p the QHasProjectionProperties to check.
	 * @return the boolean value of the property.
	 */
	protected abstract boolean getBooleanValue(QHasProjectionProperties p);

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#setValue(com.dornelix.general.ui.api.actions.context.IActionContext, java.lang.Object)
	 */
	@Override
	public void setValue(IActionContext ctx, Boolean value)
	{
		
		QHasProjectionProperties p = getTarget(ctx);
		
		if (p != null)
		{
			// The current edit is ended before the property changes, and only when there is a
			// target to change.
			Application.instance().endCurrentEdit();
			
			// The value must not be null; unboxing a null Boolean throws NullPointerException.
			boolean val = value.booleanValue();
			
			setBooleanValue(p,val);
		}
	}
	
	/**
	 * Implementation should set the boolean property to
	 * the given value.
	 * 
	 * @param p the QHasProjectionProperties object to apply the
	 * 	given value to.
	 * @param value the boolean value.
	 */
	protected abstract void setBooleanValue(QHasProjectionProperties p, boolean value);
}
