/*
 * Toggles one configured horizontal alignment, Left unless setup reads another from the alignment
 * setting: applying it to a target that already has it resets the target to Automatic. A target
 * reporting several values is judged by the first of them, and the action is enabled only when the
 * target can set horizontal alignment.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * Action that aligns the selected items horizontally.
 * 
 *
 */
public class AlignHorizontalAction
extends AbstractAlignAction {
	
	Alignment.HorizontalAlignment horizontal = Alignment.HorizontalAlignment.Left;
	
	/** 
	 * Override setup to find the horizontal alignment in the settings.	
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
	throws ConfigurationException {
		super.setup(action, settings);
		// The setting must be a String naming an enum constant exactly, or Enum.valueOf throws
		// IllegalArgumentException; a missing key keeps the current value.
		if (settings.containsKey(cAlignment))
			horizontal = Enum.valueOf(Alignment.HorizontalAlignment.class, (String)settings.get(cAlignment));
	}
	
	@Override
	protected boolean isEnabled(IHasAlignment.Mutable target) {
		return target.canSetHorizontalAlignment();
	}
	
	@Override
	protected boolean isSelected(IHasAlignment propertyObject) {
		if (getHorizontalAlignment(propertyObject) == horizontal)
			return true;
		else
			return false;
	}
	
	/** Returns the horizontal alignment of the target, or the first one if it has several. */
	private Alignment.HorizontalAlignment getHorizontalAlignment(IHasAlignment target) {
		try {
			return target.getHorizontalAlignment();
		} catch (MultipleValueException e) {
			// Treats the first reported value as the alignment of the whole mixed selection.
			return (Alignment.HorizontalAlignment)e.getFirstValue();
		}
	}
	
	@Override
	protected void perform(IHasAlignment.Mutable target, Boolean value) {
		// The Boolean is ignored: with horizontal set to Left, a Left target becomes Automatic and
		// a Right target becomes Left.
		if (getHorizontalAlignment(target) == horizontal) {
			target.setHorizontalAlignment(Alignment.HorizontalAlignment.Automatic);
		} else {
			target.setHorizontalAlignment(horizontal);
		}
	}
	
}
