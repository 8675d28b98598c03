/*
 * Exposes the scrollable flag of the matrix canvas object found in the action context as a
 * two-valued Boolean action for the context inspector. Each call looks the target up again through
 * getTarget, so the action follows whatever the context offers at that moment.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.api.QMatrixCanvasObjectProperties;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public class UseMatrixScrollbarsAction extends AbstractContextInspectorAction<Boolean> {
	private QMatrixCanvasObjectProperties.Mutable getTarget(IActionContext context) {
		return context.getInterface(QMatrixCanvasObjectProperties.Mutable.class);
	}
	
	@Override
	public Collection<Boolean> getPossibleValues(IActionContext context) {
		return CollectionUtilities.cBooleans;
	}
	
	@Override
	protected boolean isEnabled(IActionContext context) {
		QMatrixCanvasObjectProperties.Mutable target = getTarget(context);
		return target != null && target.canSetScrollable();
	}
	
	@Override
	public Boolean getValue(IActionContext context) {
		QMatrixCanvasObjectProperties.Mutable target = getTarget(context);
		try {
			// Reports false when the context has no matrix target and also, through the catch,
			// when the property has no single value across the target.
			return target == null ? false : target.isScrollable();
		} catch(MultipleValueException ex) {
			return false;
		}
	}
	
	@Override
	public void setValue(IActionContext context, Boolean value) {
		QMatrixCanvasObjectProperties.Mutable target = getTarget(context);
		if(target != null) {
			// Any edit in progress is ended before the flag changes.
			Application.instance().endCurrentEdit();
			target.setScrollable(value);
		}
	}
}
