/*
 * Offers every LinePattern constant for objects with a line and applies the picked pattern. The
 * "LastSetValue" property remembers the last explicit choice, so a null request reapplies it.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Sets the {@link LinePattern} for all {@link IHasLine} objects.
 *
 */
public class LinePatternAction extends AbstractLineAction<LinePattern> {

	public Collection<LinePattern> getPossibleValues(IActionContext context) {
		return Arrays.asList(LinePattern.values());
	}

	/**
	 * @see AbstractLineAction#setup(XAction, Map)
	 */
	public void setup(XAction action, Map<String, Object> initContext) throws ConfigurationException {
		super.setup(action, initContext);
		// Seeding with cNoLine gives a null request a pattern to fall back on before any choice
		// has been made.
		setProperty("LastSetValue", LinePattern.cNoLine); //$NON-NLS-1$
	}

	/**
	 * Sets the line pattern, falling back to the last set pattern if none is given.
	 */
	@Override
	public void perform(IHasLine.Mutable target, LinePattern pt) {
		// Example: picking pattern P stores P. A later null request reads P back and sets P again,
		// and the stored value stays P.
		if(pt == null) {
			pt = (LinePattern) getProperty("LastSetValue"); //$NON-NLS-1$
		} else {
			setProperty("LastSetValue", pt); //$NON-NLS-1$
		}		
		target.setLinePattern(pt);
	}

	@Override
	protected LinePattern getCurrentValue(IHasLine propertyObject) throws MultipleValueException {
		return propertyObject.getLinePattern();
	}

	@Override
	protected boolean isEnabled(IHasLine.Mutable mutableObject) {
		return mutableObject.canSetLinePattern();
	}	
}
