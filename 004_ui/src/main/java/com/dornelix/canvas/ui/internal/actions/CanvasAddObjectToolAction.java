/*
 * Base for tool actions that add objects: it clears the selection before installing a tool and
 * also requires the target to allow adding objects.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;

public abstract class CanvasAddObjectToolAction extends CanvasToolAction {

	@Override
	protected void setTool(XCanvasParentUI target) {
		// The selection is cleared before the base class installs the tool.
		target.getCanvasUI().clearSelection();
		super.setTool(target);
	}

	@Override
	protected boolean isEnabled(XCanvasParentUI target) {
		return super.isEnabled(target) && ((XInternalCanvasParentUI)target).canAddObject();
	}	

	
}
