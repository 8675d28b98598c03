/*
 * Base for context actions that read and write a line property, bound to IHasLine for reading and
 * IHasLine.Mutable for writing.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;

public abstract class AbstractLineAction<T>
		extends
		AbstractContextPropertyAction<IHasLine, IHasLine.Mutable, T> {

	public AbstractLineAction() {
		super(IHasLine.class, IHasLine.Mutable.class);
	}
	
}
