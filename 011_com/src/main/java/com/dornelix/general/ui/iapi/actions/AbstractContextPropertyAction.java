/*
 * Reads a value from a property object found in the action context and writes new values through
 * its mutable counterpart. update looks up the mutable interface and caches it, enabling the
 * action only when it is found and isEnabled accepts it. setValue writes through that cached
 * object, so it does nothing until an update has found one. getValue looks up the read-only
 * interface on every call instead.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractContextPropertyAction<IT extends IPropertyObject, MT extends IPropertyObject.Mutable, V> 
    extends AbstractContextInspectorAction<V>  {

	Class<IT> propertyInterface;
	Class<MT> mutablePropertyInterface;
	
	/**
	 * Set by update and read by setValue; null when the last update's context lacked the mutable
	 * interface.
	 */
	private MT mutableObject;
	
	protected AbstractContextPropertyAction(Class<IT> interfce, Class<MT> mutableInterfce) {
		super();
		propertyInterface = interfce;
		mutablePropertyInterface = mutableInterfce;
	}
	
	@Override
	public V getValue(IActionContext context) {
        IT propertyObject = context.getInterface(propertyInterface);
        
        if ( propertyObject != null ) {
        	try {
				return getCurrentValue(propertyObject);
			} catch (MultipleValueException e) {
        		// A MultipleValueException gives null, the same result as a missing property
        		// object.
        		return null;
			}
        } else
        	return null;
	}

	@Override
	public void setValue(IActionContext context, V newValue) {
		if ( mutableObject != null )
			perform(mutableObject, newValue);
	}

    public void update(final XAction action, final IActionContext context) {
        mutableObject = AdaptableUtilities.getInterface(context, mutablePropertyInterface);
        
        if ( mutableObject != null )
        	action.setEnabled(isEnabled(mutableObject));
        else
        	action.setEnabled(false);
    }
	
	protected abstract V getCurrentValue(IT theObject) throws MultipleValueException;
	
	protected abstract void perform(MT mutableObject, V newValue);
	
	protected abstract boolean isEnabled(MT object);
}
