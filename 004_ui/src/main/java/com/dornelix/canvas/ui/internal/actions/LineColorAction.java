package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.SubxColors;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

/**
 * Sets the line color for all objects with an {@link IHasLine} interface.
 */
public class LineColorAction extends AbstractLineAction<Color> {

	/**
	 * @see AbstractLineAction#setup(XAction, Map)
	 */
	public void setup(XAction action, Map<String, Object> initContext) throws ConfigurationException {
		super.setup(action, initContext);
		// Black is the fallback color until a color is chosen.
		setProperty("LastSetValue", Color.black); //$NON-NLS-1$
	}

	public Collection<Color> getPossibleValues(IActionContext context) {
		// Every instance offers the same shared palette.
		return SubxColors.cColorPalette;
	}

	/**
	 * Sets the line color, falling back to the last set color if none is given.
	 */
	@Override
	public void perform(IHasLine.Mutable target, Color value) {
		// A null value reapplies the last chosen color, which is black at first. A non-null value
		// becomes the new fallback.
		if(value == null) {
			value = (Color) getProperty("LastSetValue"); //$NON-NLS-1$
		} else {
			setProperty("LastSetValue", value); //$NON-NLS-1$
		}
		target.setLineColor(value);
	}

	@Override
	protected Color getCurrentValue(IHasLine propertyObject) throws MultipleValueException {
		return propertyObject.getLineColor();
	}

	@Override
	protected boolean isEnabled(IHasLine.Mutable mutableObject) {
		return mutableObject.canSetLineColor();
	}
}
