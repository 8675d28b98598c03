package com.sytalin.ui.internal.actions;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Convenience class which implements common IPropertyObject functionality
 * to properly enable, set and get values for property objects.
 * 
 *
 */
public abstract class AbstractSytalinContextPropertyAction<T extends IPropertyObject, MT extends IPropertyObject.Mutable, V> extends
		AbstractContextInspectorAction<V>
{
	/**
	 * Interface looked up in the context to read the current value.
	 */
	Class<T> propertyInterface;
	/**
	 * Interface the property object is adapted to for writing and for the enabled check. An object
	 * that cannot be adapted is read-only for this action: disabled, and setValue ignores it.
	 */
	Class<MT> mutablePropertyInterface;
	
	/**
	 * Create Action with the appropriate property and mutableProperty
	 * interfaces to use.
	 * 
	 * @param propertyInterface the Property object class to use for this Action.
	 * @param mutablePropertyInterface the mutable property object class to use for this Action.
	 */
	protected AbstractSytalinContextPropertyAction(Class<T> propertyInterface, Class<MT> mutablePropertyInterface)
	{
		super();
		this.propertyInterface = propertyInterface;
		this.mutablePropertyInterface = mutablePropertyInterface;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public V getValue(IActionContext ctx)
	{
		V rval = null;
		// Unchecked cast; the context is asked for propertyInterface, so the result is taken to be
		// a T.
		T propertyObject = ctx.getInterface(propertyInterface);
		
		// No property object gives null, unlike the boolean projection actions, which fall back to
		// false.
		if (propertyObject != null)
		{
			rval = getCurrentValue(propertyObject);
		}
		
		return rval;
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.context.IActionInspector#setValue(com.dornelix.general.ui.api.actions.context.IActionContext, java.lang.Object)
	 */
	public void setValue(IActionContext ctx, V value)
	{
		T propertyObject = ctx.getInterface(propertyInterface);
		
		if (propertyObject != null)
		{
			// Writes always go through the mutable view; when the adaptation yields null, the
			// value is dropped silently.
			MT mutablePropertyObject = AdaptableUtilities.getInterface(propertyObject, mutablePropertyInterface);
			if (mutablePropertyObject != null)
				setValue(mutablePropertyObject,value);
		}
	}

	/* (non-Javadoc)
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#isEnabled(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	protected boolean isEnabled(IActionContext ctx)
	{
		// Enabled only when both the property object and its mutable view exist; the subclass
		// check runs last, with a non-null mutable object.
		T propertyObject = ctx.getInterface(propertyInterface);
		
		if (propertyObject != null)
		{
			MT mutablePropertyObject = AdaptableUtilities.getInterface(propertyObject, mutablePropertyInterface);
			if (mutablePropertyObject != null)
				return isEnabled(mutablePropertyObject);
		}
		
		return false;
	}

	/**
	 * Gets the current value for this action's property
	 * from the given property object.
	 * Implementing class should make this decision.
	 * 
	 * @param propertyObject the property object found in the action's context.
	 * @return the current value of the action.
	 */
	protected abstract V getCurrentValue(T propertyObject);
	
	/**
	 * Determines whether this action is enabled for the
	 * given mutable property object.
	 * 
	 * @param mutablePropertyObject the mutable property object whose enabled state
	 * 	we are checking.
	 * @return true if this Action should be enabled; false if not.
	 */
	protected abstract boolean isEnabled(MT mutablePropertyObject);
	
	/**
	 * Sets the value of this action's property in the given
	 * mutable property object to the "value" parameter.
	 * 
	 * @param mutablePropertyObject the mutable property object to update.
	 * @param value the value to which to set this
	 * 	action's property.
	 */
	protected abstract void setValue(MT mutablePropertyObject, V value);
}
