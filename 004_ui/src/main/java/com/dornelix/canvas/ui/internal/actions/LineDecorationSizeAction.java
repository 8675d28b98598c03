/*
 * Lets the inspector read and change the decoration size at one end of a line. The end is fixed in
 * setup from the "line-start" init entry: true selects the first point, otherwise the last point.
 * getValue, isEnabled and setValue all branch on that flag. The choices are every DecorationSize
 * constant.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.line.IHasDecorationSize.DecorationSize;
import com.dornelix.canvas.core.iapi.line.XHasLineDecorations;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Provides a list of line point sizes for the selected canvas object.
 */
public class LineDecorationSizeAction extends AbstractTypedInspectorAction<XHasLineDecorations, DecorationSize> {

	/**
	 * True if this action applies to the start point of the line.
	 */
	boolean start;

	/**
	 * Constructor.
	 */
	public LineDecorationSizeAction() {
		// Binds the inspector to targets that expose XHasLineDecorations.
		super(XHasLineDecorations.class);
	}

	/**
	 * @see AbstractTypedInspectorAction#setup(XAction, Map)
	 */
	@Override
	public void setup(XAction action, Map<String, Object> initContext) throws ConfigurationException {
		super.setup(action, initContext);
		// The flag must be set here before any get or set call. Until setup runs it stays false,
		// so the action works on the last point.
		start = ObjectUtilities.getBooleanValue(initContext.get("line-start")); //$NON-NLS-1$
	}

	/**
	 * @see AbstractTypedInspectorAction#getValue(Object)
	 */
	@Override
	protected DecorationSize getValue(XHasLineDecorations target) {
		// Null is returned when there is no target and when the selection holds differing sizes,
		// which the target signals with MultipleValueException.
		DecorationSize result = null;
		if(target != null) {
			if(start) {
				try {
					result = target.getFirstPointDecorationSize();
				} catch (MultipleValueException e) {
					// OK
					result = null;
				}
			} else {
				try {
					result = target.getLastPointDecorationSize();
				} catch (MultipleValueException e) {
					// OK
					result = null;
				}
				
			}
		}
		
		return result;
	}

	/**
	 * @see AbstractTypedInspectorAction#isEnabled(Object)
	 */
	@Override
	protected boolean isEnabled(XHasLineDecorations target) {
		if(start) {
			return target.canSetFirstPointDecorationSize();
		} else {
			return target.canSetLastPointDecorationSize();
		}		
	}

	/**
	 * @see AbstractTypedInspectorAction#setValue(Object, Object)
	 */
	@Override
	protected void setValue(XHasLineDecorations target, DecorationSize value) {
		if(start) {
			target.setFirstPointDecorationSize(value);
		} else {
			target.setLastPointDecorationSize(value);
		}		
	}

	/**
	 * @see AbstractTypedInspectorAction#getPossibleValues(IActionContext)
	 */
	public Collection<DecorationSize> getPossibleValues(IActionContext context) {
		// Arrays.asList wraps the array from values(), so the choices follow the enum's
		// declaration order.
		return Arrays.asList(DecorationSize.values());
	}
}
