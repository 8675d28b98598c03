/*
 * Exposes a canvas's interaction mode as a boolean: true means canvas layout and false means
 * object interaction. Reading and setting both go through isEnabled. It needs a canvas whose
 * underlying canvas allows layout and whose current tool is not an AbstractTransactionalTool.
 * Reading while disabled gives false, and setting while disabled does nothing.
 */
package com.sytalin.presentation.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasComponent.InteractionMode;
import com.dornelix.canvas.ui.iapi.tools.AbstractTransactionalTool;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * Action used to toggle between different interaction modes of presentation view editing. <code>True</code> 
 * value denotes structural editing, <code>false</code> value denotes object interaction.
 */
public class ToggleInteractionMode extends AbstractContextInspectorAction<Boolean> {
    public Collection<Boolean> getPossibleValues(IActionContext inActionContext) {
        return CollectionUtilities.cBooleans;
    }
    
    private XCanvasComponent getCanvas(IActionContext inActionContext) {
        return inActionContext.getInterface(XCanvasComponent.class);
    }

    @Override
    public Boolean getValue(IActionContext inActionContext) {
        XCanvasComponent canvas = getCanvas(inActionContext);
        // isEnabled runs first, so canvas is known to be non-null when its mode is read.
        if (isEnabled(inActionContext) && (canvas.getInteractionMode() == InteractionMode.CanvasLayout)) {
            return true;
        }
        return false;
    }

    @Override
    public void setValue(IActionContext inActionContext, Boolean inValue) {
        XCanvasComponent canvas = getCanvas(inActionContext);
        // When enabled, true selects CanvasLayout; false, or a failed second check, selects
        // ObjectInteraction.
        if (isEnabled(canvas)) {
            if (inValue.booleanValue() && isEnabled(inActionContext)) {
                canvas.setInteractionMode(InteractionMode.CanvasLayout);
            }
            else {
                canvas.setInteractionMode(InteractionMode.ObjectInteraction);
            }
        }
    }

    protected boolean isEnabled(IActionContext inActionContext) {
        XCanvasComponent canvas = getCanvas(inActionContext);
        return isEnabled(canvas);
    }

	/**
	 * The mode cannot be toggled while a transactional tool is current, so it is never switched
	 * under a running transactional tool.
	 */
	protected boolean isEnabled(XCanvasComponent canvas) {
		if ((canvas != null) && (canvas.getCanvasUI().getCanvas().canLayout()) && !(canvas.getCurrentTool() 
				instanceof AbstractTransactionalTool)) {
            return true;
        }
        return false;
	}

    public boolean runInTransaction() {
        return false;
    }
}
