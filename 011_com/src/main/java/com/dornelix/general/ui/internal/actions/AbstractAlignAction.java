/*
 * Base for actions that read an object's alignment through IHasAlignment and change it through
 * IHasAlignment.Mutable, with a Boolean current value saying whether the subclass's alignment is
 * already in place.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;

public abstract class AbstractAlignAction
extends	AbstractContextPropertyAction<IHasAlignment, IHasAlignment.Mutable, Boolean> {

    /**
     * Settings key whose String value each subclass turns into an enum constant in setup.
     */
    public final static String cAlignment = "alignment"; //$NON-NLS-1$

	public AbstractAlignAction() {
		super(IHasAlignment.class, IHasAlignment.Mutable.class);
	}
    
    
	@Override
	protected Boolean getCurrentValue(IHasAlignment propertyObject) throws MultipleValueException {
		return isSelected(propertyObject);
	}
	
	protected abstract boolean isSelected(IHasAlignment propertyObject) throws MultipleValueException;

}
