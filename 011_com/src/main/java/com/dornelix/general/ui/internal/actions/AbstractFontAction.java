/*
 * Base for font property actions, reading through IHasFont and writing through IHasFont.Mutable,
 * with each subclass choosing the value type.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;

public abstract class AbstractFontAction<T>
extends	AbstractContextPropertyAction<IHasFont, IHasFont.Mutable, T> {

	public AbstractFontAction() {
		super(IHasFont.class, IHasFont.Mutable.class);
	}
	
}
