package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.canvas.ui.api.XCanvasUI;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Action used to set the current canvas scale.
 *
 */
public class CanvasScaleAction extends AbstractContextInspectorAction<Double> {

	/**
	 * Drop down items.
	 */
	public final static List<Double> cValues = Arrays.asList(
			new Double[] { new Double(25), 
					new Double(50), 
					new Double(75), 
					new Double(100), 
					new Double(200), 
					new Double(400), 
					new Double(500) }); 
	
	/**
	 * @see AbstractContextInspectorAction#getPossibleValues(IActionContext)
	 */
	public Collection<Double> getPossibleValues(IActionContext context) {
		// Every call returns the same fixed-size list from Arrays.asList. Its entries are
		// percentages, not scale factors.
		return cValues;
	}

	/**
	 * @see AbstractContextInspectorAction#getValue(IActionContext)
	 */
	public Double getValue(IActionContext context) {
		XCanvasUI canvas = getTarget(context);
		// The canvas scale is a factor. A scale of 1.5 is shown as 150.
		return canvas.getScale() * 100d;
	}

	/**
	 * Enabled if the context has a canvas.
	 */
	protected boolean isEnabled(IActionContext context) {
		if(getTarget(context) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see AbstractContextInspectorAction#setValue(IActionContext, Object)
	 */
	public void setValue(IActionContext context, Double value) {
		XCanvasUI canvas = getTarget(context);
		// This is the reverse of getValue: 200 from the list becomes scale 2.0.
		canvas.setScale(value / 100d);			
	}

	/**
	 * Get our target from the context.
	 * @param selection the action context.
	 * @return the UI target.
	 */
	protected XCanvasUI getTarget(IActionContext selection) {
		// Returns null when the context holds no canvas selection, which disables the action.
		XCanvasSelection obj = selection.getInterface(XCanvasSelection.class);
		if(obj != null) {
			return obj.getCanvasUI();
		} else {
			return null;
		}			 
	}
}
