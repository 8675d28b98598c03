/*
 * Switches a projection's row-axis mode to the one configured in setup, shown as a Boolean toggle
 * that reads true when the target's mode equals that mode. Setting any value, true or false, ends
 * the current edit and sets the configured mode, so unchecking does not move to a different mode.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.QRowAxis.Mode;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.ui.internal.Application;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;
import java.util.Map;

public class ViewChangeMode extends AbstractContextInspectorAction<Boolean> {

	/**
	 * Stays null when settings lack the mode key, and that null is then passed to canSetMode and
	 * doSetMode and compared in getBooleanValue.
	 */
	protected QRowAxis.Mode mode;
	
	public static final String cMode= "mode"; //$NON-NLS-1$
	
	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
		super.setup(action, settings);
		if (settings.containsKey(cMode)) {
			mode= translateMode(settings.get(cMode));
		}
	}
	
	QHasProjection getTarget(IActionContext context) {
		return context.getInterface(QHasProjection.class);
	}

	public Collection<Boolean> getPossibleValues(IActionContext context) {
		return CollectionUtilities.cBooleans;
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		QHasProjection target= getTarget(context);
		if (target != null) {
			if (target.canSetMode(mode)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Boolean getValue(IActionContext context) {
		QHasProjection target= getTarget(context);
		return target != null ? getBooleanValue(target) : false;
	}

	@Override
	public void setValue(IActionContext context, Boolean value) {
		QHasProjection target= getTarget(context);
		if (target != null) {
			// The application's current edit is ended first, then the mode is set; the value
			// argument is ignored.
			Application.instance().endCurrentEdit();
			target.doSetMode(mode);
		}
	}

	@SuppressWarnings({ "nls", "boxing" })
	private Mode translateMode(final Object modeValue) {
		// Mode values pass through unchanged; anything else is matched by toString, ignoring case:
		// "Sort" gives Sort, "OUTLINE" gives Outline, and any other text, such as "grid", gives
		// Normal. A null value under the key throws at toString.
		if (modeValue instanceof QRowAxis.Mode) {
			return (Mode) modeValue;
		}
		final String modeName= modeValue.toString();
		if ("outline".equalsIgnoreCase(modeName)) {
			return Mode.Outline;
		}
		if ("sort".equalsIgnoreCase(modeName)) {
			return Mode.Sort;
		}
		return Mode.Normal;
	}

	@SuppressWarnings("boxing")
	protected boolean getBooleanValue(QHasProjection target) {
		try {
			// MultipleValueException from getMode is swallowed and counts as no match, so the
			// toggle reads false.
			if (target.getMode() == mode) {
				return true;
			}
		} catch (MultipleValueException e) {
		}
		return false;
	}
}
