/*
 * Aligns every selected object to one edge or centre line of the selection, chosen by the
 * configured Type: it scans all objects for the extreme coordinates on the relevant axis, picks a
 * target value, then moves each object by its offset from that value.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

public class CanvasAlignmentAction extends AbstractCanvasSelectionAction {

	public enum Type {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		CENTER_VERTICAL,
		CENTER_HORIZONTAL;
	}
	
	protected Type type;
	
	@Override
	protected void performAction(XCanvasSelection target, IActionContext context,
			XActionEvent event) {
		
		// Starting from the integer extremes, the first object always replaces both bounds.
		double min = Integer.MAX_VALUE;
		double max = Integer.MIN_VALUE;
		
		for( XCanvasObject obj : target.getSelectedCanvasObjects() ) {
			min = Math.min( min, getMin(obj) );
			max = Math.max( max, getMax(obj));
		}
		
		double val = -1.0;
		
		// LEFT/TOP use the smallest edge and RIGHT/BOTTOM the largest; both centre types use the
		// midpoint of the combined extent, e.g. objects spanning 10–30 and 50–90 give 50, so the
		// first (centre 20) moves by +30.
		switch( type ) {
			case LEFT :
			case TOP :
				val = min;
				break;
			case RIGHT:
			case BOTTOM:
				val = max;
				break;
		default:
			val = (min + max)/2;
		}
		
		for( XCanvasObject obj : target.getSelectedCanvasObjects() ) {
			setVal( obj, val );
		}
	}

	/**
	 * CENTER_HORIZONTAL reads x like LEFT and RIGHT, and CENTER_VERTICAL reads y like TOP and
	 * BOTTOM, so each type works on a single axis.
	 */
	protected double getMin( XCanvasObject obj) {

		SubxRectangle bounds = obj.getCanvasBounds();
		switch( type ) {
			case LEFT:
			case RIGHT:
			case CENTER_HORIZONTAL:
				return bounds.getMinX();
			case TOP:
			case BOTTOM:
			case CENTER_VERTICAL:
				return bounds.getMinY();
			default:
				return -1;
		}
	}
	
	protected double getMax( XCanvasObject obj) {

		SubxRectangle bounds = obj.getCanvasBounds();
		switch( type ) {
			case LEFT:
			case RIGHT:
			case CENTER_HORIZONTAL:
				return bounds.getMaxX();
			case TOP:
			case BOTTOM:
			case CENTER_VERTICAL:
				return bounds.getMaxY();
			default:
				return -1;
		}
	}
	
	/**
	 * Shifts the canvas location by the distance from the object's current edge or centre to the
	 * value, e.g. LEFT with value 10 and minX 40 moves x by -30.
	 */
	protected void setVal( XCanvasObject obj, double value ) {

		SubxRectangle bounds = obj.getCanvasBounds();
		SubxPoint canvasLoc = obj.getCanvasLocation();
		switch( type ) {
			case LEFT:
				canvasLoc.x += value - bounds.getMinX();
				break;
			case RIGHT:
				canvasLoc.x += value - bounds.getMaxX();
				break;
			case TOP:
				canvasLoc.y += value - bounds.getMinY();
				break;
			case BOTTOM:
				canvasLoc.y += value - bounds.getMaxY();
				break;
			case CENTER_VERTICAL:
				canvasLoc.y += value - bounds.getCenterY();
				break;
			case CENTER_HORIZONTAL:
				canvasLoc.x += value - bounds.getCenterX();
				break;
			default:
				break;
		}
		// The adjusted point is in canvas coordinates and is converted to parent coordinates
		// before being passed to setLocation.
		obj.setLocation(obj.transformFromCanvasToParentCoordinates(canvasLoc) );
		
	}

	@Override
	public boolean isEnabled(XCanvasSelection target) {
		// Needs at least two selected objects, since aligning a single object to its own bounds
		// would not move it.
		if( canLayout( target) && target.getSelectedCanvasObjects().size() > 1 ) return true;
		return false;
	}

	
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException {
		super.setup(action, settings);
		// The "type" setting is required; a missing or unknown name makes Enum.valueOf throw.
		this.type = Type.valueOf( (String) settings.get("type"));
	}
	
	

}
