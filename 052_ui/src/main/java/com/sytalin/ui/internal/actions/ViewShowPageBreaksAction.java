/*
 * Exposes the page-break display flag of the context's page-break-capable target as a Boolean
 * inspector value. getTarget looks the target up in the context on each call, and getValue,
 * setValue and isEnabled all go through it. A missing target therefore reads as false, disables
 * the action and makes the write a no-op. The possible values offered are the shared boolean
 * collection from the collection utilities.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.ICanShowPageBreaks;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public class ViewShowPageBreaksAction extends AbstractContextInspectorAction<Boolean> {

	public ICanShowPageBreaks getTarget(IActionContext context) {
		return context.getInterface(ICanShowPageBreaks.class);
	}

	public Collection<Boolean> getPossibleValues(IActionContext context) {
		return CollectionUtilities.cBooleans;
	}

	protected boolean isEnabled(IActionContext context) {
		ICanShowPageBreaks target = getTarget(context);
		return target != null && target.canSetShowingPageBreaks();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.ui.api.actions.AbstractContextInspectorAction#getValue(com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public Boolean getValue(IActionContext context) {
		// A fresh lookup, so the value follows whatever target the current context holds.
		ICanShowPageBreaks target = getTarget(context);
		if (target != null) {
			try {
				return target.isShowingPageBreaks();
			} catch (MultipleValueException e) {
			}
		}
		// Reached when there is no target or when the read threw MultipleValueException, which the
		// empty catch swallows; both cases report false.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.general.ui.api.actions.AbstractContextInspectorAction#setValue(com.dornelix.general.ui.api.actions.context.IActionContext,
	 * java.lang.Object)
	 */
	@Override
	public void setValue(IActionContext context, Boolean value) {
		ICanShowPageBreaks target = getTarget(context);
		// The current edit is ended before the target is checked, so it ends even when there is no
		// target to change.
		Application.instance().endCurrentEdit();
		if (target != null) {
			target.setShowingPageBreaks(value);
		}
	}

}
