package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

/**
 * An action which exposes a "snap" property of the canvas. 
 * 
 *
 */
public abstract class AbstractSnapInspectorAction extends
		AbstractContextInspectorAction<Boolean>  {

	public AbstractSnapInspectorAction() {
		super();
	}

	@Override
	public Collection<Boolean> getPossibleValues(IActionContext context) {
		// Only delegates; the possible values are whatever the superclass reports for Boolean.
		return super.getPossibleValues(context);
	}

	/**
	 * Determines whether the action is enabled, based on the given context
	 * 
	 * @param context An {@link IActionContext} in which the action is being considered
	 * @return true iff the action is enabled
	 */
	protected boolean isEnabled(IActionContext context) {
		XCanvasComponent canvas = getCanvasComponent(context);
		
		// Snap can be toggled only when a canvas is present, it can lay out, and the component is
		// in CanvasLayout mode. The null checks short-circuit before the canvas is used.
		return (canvas != null) && (canvas.getCanvas() != null) && canvas.getCanvas().canLayout() && (canvas.getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout);
	}

	/**
	 * Gets the current value of the property
	 * 
	 * @param context An {@link IActionContext} in which the action is being considered
	 * @return The current value of the property
	 */
	@Override
	public Boolean getValue(IActionContext context) {
		XInternalCanvas canvas = getCanvas( context );
		
		// A context without an XInternalCanvas reports snap as off rather than null.
		return (canvas != null) ? isSnapOn(canvas) : false;
	}

	/**
	 * Sets the property's value
	 * 
	 * @param context An {@link IActionContext} in which the value is being set
	 * @param value The new value to be set
	 */
	@Override
	public void setValue(IActionContext context, Boolean value) {
		XInternalCanvas canvas = getCanvas( context );
		
		// The Boolean is unboxed when passed to setSnapOn, so a null value throws
		// NullPointerException.
		setSnapOn(canvas, value);
	}
	
	/**
	 * Retrieves the target canvas onto which the action is being performed
	 * 
	 * @param context An {@link IActionContext} in which the action is being considered
	 * @return The {@link XInternalCanvas} on which the action is being performed
	 */
	private XInternalCanvas getCanvas(IActionContext context) {
		// The canvas and the component are looked up separately from the context. isEnabled tests
		// the component, while getValue and setValue act on this canvas.
		return context.getInterface( XInternalCanvas.class);
	}
	
	/**
	 * Retrieves the canvas component onto which the action is being performed
	 * @param context An {@link IActionContext} in which the action is being considered
	 * @return The {@link XCanvasComponent} on which the action is being performed
	 */
	private XCanvasComponent getCanvasComponent(IActionContext context) {
		return context.getInterface( XCanvasComponent.class);
	}

	/**
	 * Determines whether snap is on
	 * 
	 * @param canvas The {@link XInternalCanvas} in which we are concerned
	 * @return True iff snap is on
	 */
	protected abstract boolean isSnapOn( XInternalCanvas canvas );

	
	/**
	 * Sets whether snap is on
	 * 
	 * @param canvas The {@link XInternalCanvas} in which we are concerned
	 * @param snapOn True iff snap should be on after the operation is performed
	 */
	protected abstract void setSnapOn( XInternalCanvas canvas, boolean snapOn );


}
