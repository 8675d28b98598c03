package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;

/**
 * Enables the display of a background grid on the canvas.
 */
public class CanvasShowGridAction extends AbstractTypedInspectorAction<XCanvasParentUI, Boolean> {

	/**
	 * Constructs our inspector action.
	 */
	public CanvasShowGridAction() {
		super(XCanvasParentUI.class);		
	}

	/**
	 * Get gridVisible value.
	 * @see AbstractTypedInspectorAction#getValue(Object)
	 */
	@Override
	protected Boolean getValue(XCanvasParentUI target) {
		// With no target the grid is reported as hidden.
		return target != null ? target.getCanvasUI().getCanvas().isGridVisible() : false;
	}

	/**
	 * Enabled in canvas layout mode when the canvas can be laid out.
	 * @see AbstractTypedInspectorAction#isEnabled(Object)
	 */
	@Override
	protected boolean isEnabled(XCanvasParentUI target) {
		
		// The checks run left to right and stop at the first false. This way the canvas UI and the
		// canvas are known non-null before the interaction mode and canLayout are asked.
		return 	target != null 
			 && target.getCanvasUI() != null 
			 && target.getCanvasUI().getCanvas() != null
			 && target.getCanvasUI().getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout
			 && target.getCanvasUI().getCanvas().canLayout(); 

		
	}

	/**
	 * @see AbstractTypedInspectorAction#setValue(Object, Object)
	 */
	@Override
	protected void setValue(XCanvasParentUI target, Boolean value) {
		target.getCanvasUI().getCanvas().setGridVisible(value);
	}

	/**
	 * @see AbstractTypedInspectorAction#getPossibleValues(IActionContext)
	 */
	public Collection<Boolean> getPossibleValues(IActionContext context) {
		// The two choices come from the shared CollectionUtilities.cBooleans collection.
		return CollectionUtilities.cBooleans;
	}
}
