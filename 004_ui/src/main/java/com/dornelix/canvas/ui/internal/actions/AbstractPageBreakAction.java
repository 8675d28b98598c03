package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.iapi.XInternalCanvas;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasParentUI;
import com.dornelix.canvas.ui.internal.CanvasComponent;
import com.dornelix.canvas.ui.internal.CanvasUI;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.print.QPageBreak;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.help.IHasMouseLocation;

/**
 * An extension of {@link AbstractContextAction}, for actions which operate on {@link QPageBreak}s
 * 
 *
 */
public abstract class AbstractPageBreakAction extends AbstractContextAction {

	/**
	 * The checks short-circuit in order. Each later check dereferences the target, so the null
	 * check must stay first.
	 */
	public void update(XAction action, IActionContext context) {
		
		XInternalCanvasParentUI target = getTarget(context);
		
		
		boolean enabled = (target != null) && getCanvas(target).canLayout();
		// The target is cast to XInternalCanvasObjectUI, so every XInternalCanvasParentUI reaching
		// this point must also implement that interface.
		enabled = enabled && (((XInternalCanvasObjectUI)target).getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout);
		enabled = enabled && getCanvas(target).isShowingPageBreaks();
		// This must precede isEnabled(context). Subclasses call getPageBreak, which goes through
		// getLocation, and that dereferences the mouse location without a null check.
		enabled = enabled && context.getInterface(IHasMouseLocation.class) != null;
		enabled = enabled && isEnabled(context);
		
		action.setEnabled( enabled );

	}

	
	/**
	 * Returns the {@link XInternalCanvasParentUI} targeted by the given context
	 * 
	 * @param context The {@link IActionContext} in which the action was performed
	 * @return The target of the action
	 */
	protected XInternalCanvasParentUI getTarget(IActionContext context) {
		return context.getInterface(XInternalCanvasParentUI.class);
	}
	
	/**
	 * Returns the target's internal canvas
	 * 
	 * @param target The {@link XInternalCanvasParentUI} in which the action was performed
	 * @return The target's canvas
	 */
	protected XInternalCanvas getCanvas( XInternalCanvasParentUI target ) {
		return ((XInternalCanvasObjectUI)target).getCanvasUI().getCanvas();
	}
	
	/**
	 * Returns a location where the action was performed, in the glass pane's coordinates
	 * 
	 * @param context The {@link IActionContext} in which the action was performed
	 * 
	 * @return A location at which the action was performed
	 */
	protected SubxPoint getLocation( IActionContext context ) {
		// The mouse location is in glass pane (drag layer) pixels; it is mapped into canvas
		// coordinates, the space getPageBreakAt and the add actions use.
		SubxPoint loc = SubxPoint.convert( context.getInterface(IHasMouseLocation.class).getMouseLocation() ) ;
		
		loc = ((CanvasComponent)((XInternalCanvasObjectUI)getTarget(context)).getCanvasComponent()).getFromGlassPaneTransform().transform(loc);
		return loc;
	}
	
	/**
	 * Returns the page break at the action's location, if any
	 * 
	 * @param context The {@link IActionContext} in which the action was performed
	 * @return A page break at the location at which the action was performed, or null
	 */
	protected QPageBreak getPageBreak( IActionContext context ) {
		// Returns null when no page break lies at the converted location. Callers compare against
		// null before reading the type.
		return ((CanvasUI)((XInternalCanvasObjectUI)getTarget(context)).getCanvasUI()).getPageBreakAt( getLocation(context) );
		
	}
	
	protected abstract boolean isEnabled( IActionContext context ) ;
}
