/*
 * Inspector action exposing a canvas component's interaction mode as a choice among every
 * InteractionMode constant. Reads report ObjectInteraction whenever the canvas cannot be laid out,
 * writes go straight to the component, and each update sets a tooltip matching the current mode
 * before the base class refreshes the action.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Arrays;
import java.util.Collection;

/**
 * Action which toggles the object interaction mode for a {@link XCanvasComponent}
 * 
 *
 */
public class CanvasModeAction extends
		AbstractTypedInspectorAction<XCanvasComponent, XCanvasComponent.InteractionMode> {

	/**
	 * Default constructor
	 */
	public CanvasModeAction() {
		super(XCanvasComponent.class);

	}

	/**
	 * Retrieves the possible interaction modes
	 * 
	 * @param context An {@link IActionContext} in which the action is being considered
	 * @return The possible interaction modes
	 */
	@Override
	public Collection<XCanvasComponent.InteractionMode> getPossibleValues(
			IActionContext context) {
		return Arrays.asList( XCanvasComponent.InteractionMode.values() );
	}

	@Override
	protected XCanvasComponent.InteractionMode getValue(XCanvasComponent target) {
		if( target == null || target.getCanvas() == null ) return null;
		// Returns null when there is no target or canvas; when layout is not allowed the stored
		// mode is ignored and ObjectInteraction is reported.
		return target.getCanvasUI().getCanvas().canLayout() ? target.getInteractionMode() : XCanvasComponent.InteractionMode.ObjectInteraction;
	}

	@Override
	protected void setValue(XCanvasComponent target, XCanvasComponent.InteractionMode value) {
		target.setInteractionMode( value );
	}

	@Override
	protected boolean isEnabled(XCanvasComponent target) {
		// The action can be changed only on a canvas that permits layout.
		return target.getCanvasUI().getCanvas().canLayout();
	}

	@Override
	protected void updateAction(XCanvasComponent target, IActionContext context, XAction action) {
		
		XCanvasComponent.InteractionMode mode = getValue( target );
		// The tooltip is chosen from the value getValue reports, so a canvas that cannot be laid
		// out always shows the interaction tooltip.
		action.setTooltip( mode == XCanvasComponent.InteractionMode.CanvasLayout  ? Messages.getString("CanvasModeAction_LayoutTooltip") : Messages.getString("CanvasModeAction_InteractionTooltip") );  //$NON-NLS-1$//$NON-NLS-2$
		super.updateAction(target, context, action);
	}

    /**
     * Returns false, so no transaction is requested for this action's value change.
     */
    public boolean runInTransaction() {
        return false;
    }

    
    /**
     * Returns true, so this action is marked to run synchronously.
     */
    public boolean runSynchronously() {
        return true;
    }


}
