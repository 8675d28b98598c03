/*
 * Sets one configured vertical alignment, Middle unless setup reads another from the alignment
 * setting, and is enabled only when the target can set vertical alignment. Unlike the horizontal
 * action it never toggles back, and a target with mixed values counts as not selected.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasAlignment;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

/**
 * Action that aligns the selected items Vertically.
 * 
 *
 */
public class AlignVerticalAction
extends AbstractAlignAction {
	
	Alignment.VerticalAlignment vertical = Alignment.VerticalAlignment.Middle;
	
	/** 
	 * Override setup to find the vertical alignment in the settings.	
	 */
	@Override
	public void setup(XAction action, Map<String, Object> settings)
	throws ConfigurationException {
		super.setup(action, settings);
		// The setting must be a String naming an enum constant exactly; a missing key keeps the
		// current value.
		if (settings.containsKey(cAlignment))
			vertical = Enum.valueOf(Alignment.VerticalAlignment.class, (String)settings.get(cAlignment));
	}

	@Override
	protected boolean isEnabled(IHasAlignment.Mutable target) {
		return target.canSetVerticalAlignment();
	}
	
	@Override
	protected boolean isSelected(IHasAlignment propertyObject) {
		try {
			if (propertyObject.getVerticalAlignment() == vertical)
				return true;
			else
				return false;
		} catch (MultipleValueException e) {	// absorb
			// Mixed vertical values mean the configured value is not in effect across the whole
			// target.
			return false;
		}
	}
	
	@Override
	protected void perform(IHasAlignment.Mutable target, Boolean value) {
		// Sets the alignment regardless of the Boolean or the target's current value.
		target.setVerticalAlignment(vertical);
	}
	
}
