/*
 * Spaces selected objects evenly along one axis: it sorts them by leading edge, keeps the first
 * and last in place, and moves each one between either to equal centre spacing or to equal gaps
 * between neighbours.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CanvasDistributeAction extends AbstractCanvasSelectionAction {

	public enum Type {
		CENTER_VERTICAL,
		CENTER_HORIZONTAL,
		GAP_VERTICAL,
		GAP_HORIZONTAL;

		/**
		 * These three helpers test the constant's name, so renaming a constant changes its
		 * behaviour.
		 */
		public boolean isHorizontal() {
			return toString().contains( "HORIZONTAL" );
		}

		public boolean isGapOriented() {
			return toString().contains( "GAP" );
		}

		public boolean isCenterOriented() {
			return toString().contains( "CENTER" );
		}
	}
	
	protected Type type;

	private enum Stat {
		MIN,
		CENTER,
		MAX,
		EXTENT
	}
	
	@Override
	protected void performAction(XCanvasSelection target, IActionContext context,
			XActionEvent event) {
		
		
		List<XCanvasObject> objects = target.getSelectedCanvasObjects();
		// Sorts the selection list in place by the leading edge on the configured axis; signum
		// keeps fractional differences from truncating to zero.
		Collections.sort( objects, new Comparator<XCanvasObject>() {
			@Override
			public int compare(XCanvasObject o1, XCanvasObject o2) {
				return (int) Math.signum( getPertinentStat(o1, Stat.MIN) - getPertinentStat(o2, Stat.MIN));
			}
			
		});
		
		// Count of intervals between neighbours; enablement guarantees at least two objects, so
		// this is at least 1 and the divisions below never divide by zero.
		int jumps = objects.size() - 1;
		
		if( type.isCenterOriented() ) {
			
			double first = getPertinentStat( objects.get(0), Stat.CENTER);
			double last  = getPertinentStat( objects.get(jumps), Stat.CENTER);
			
			// Centres are spaced evenly between the fixed end objects, e.g. centres 0, 7 and 30
			// give offset 15, so the middle object is moved to 15; with two objects nothing moves.
			double offset = (last - first) / jumps;
		
			
			for( int i = 1; i < jumps; i++ ) {
				
				setVal( objects.get(i), first + i*offset, Stat.CENTER );
			}
			
		
		} else if( type.isGapOriented() ) {
			
			double first = getPertinentStat( objects.get(0), Stat.MAX);
			// Free space between the first object's trailing edge and the last object's leading
			// edge, from which every interior object's extent is then subtracted.
			double space = getPertinentStat( objects.get(jumps), Stat.MIN) - first;
			
			for( int i = 1; i < jumps; i++ ) {
				space -= getPertinentStat( objects.get(i), Stat.EXTENT );
			}
			
			// Equal gap per interval, e.g. first ends at 10, last starts at 100, interior widths
			// 20 and 40: (90 - 60) / 3 = 10.
			space /= jumps;
			double value = first;
			// Each interior object starts one gap after the previous one ends; continuing the
			// example, they are placed at 20 and 50, leaving a 10 gap before 100.
			for( int i = 1; i < jumps; i++ ) {
				value += space;
				
				setVal( objects.get(i), value, Stat.MIN );
		
				value += getPertinentStat( objects.get(i), Stat.EXTENT );
			}
			

		} 
	}

	/**
	 * The Type's axis selects x or y values; EXTENT falls to the default branch and returns width
	 * or height.
	 */
	protected double getPertinentStat( XCanvasObject obj, Stat stat) {

		SubxRectangle bounds = obj.getCanvasBounds();
		switch( stat ) {
			case MIN:
				return (type.isHorizontal() ? bounds.getMinX(): bounds.getMinY() );
			case CENTER:
				return (type.isHorizontal() ? bounds.getCenterX(): bounds.getCenterY() );
			case MAX:
				return (type.isHorizontal() ? bounds.getMaxX(): bounds.getMaxY() );
			default:
				return (type.isHorizontal() ? bounds.getWidth() : bounds.getHeight() );
		}
	}
	
	
	/**
	 * Moves the object along the configured axis by the distance from its current stat to the
	 * value, then converts the result to parent coordinates for setLocation.
	 */
	protected void setVal( XCanvasObject obj, double value, Stat stat ) {

		SubxPoint  canvasLoc = obj.getCanvasLocation();

		if( type.isHorizontal()) {
			canvasLoc.x += value - getPertinentStat( obj, stat );
		} else {
			canvasLoc.y += value - getPertinentStat( obj, stat );
		}
		
		obj.setLocation(obj.transformFromCanvasToParentCoordinates(canvasLoc) );
		
	}

	
	
	@Override
	public boolean isEnabled(XCanvasSelection target) {
		// Needs at least two selected objects, which also keeps the interval count above zero in
		// performAction.
		if( canLayout( target) && target.getSelectedCanvasObjects().size() > 1 ) return true;
		return false;
	}
	
	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException {
		super.setup(action, settings);
		this.type = Type.valueOf( (String) settings.get("type"));
	}
	
}
