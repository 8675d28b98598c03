/*
 * Switches the matrix view of a chart grid canvas object to one fixed state, shown or hidden, read
 * from the "show-matrix" configuration entry; the canvas object type is passed to the typed
 * superclass, whose methods receive the target.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedInspectorAction;

import java.util.Collection;
import java.util.Map;

/**
 * Shows or hides the matrix view of a chart grid canvas object.
 */
public class ChartShowMatrixAction extends AbstractTypedInspectorAction<QChartGridCanvasObject, Boolean> {

	/**
	 * True only when "show-matrix" is exactly the string "true".
	 */
	boolean show;
	
	public ChartShowMatrixAction() {
		super( QChartGridCanvasObject.class );
	}
	
	@Override
	public void setup( XAction action, Map<String, Object> config ) throws ConfigurationException {
		super.setup( action, config );
		show = "true".equals( config.get( "show-matrix" ) );
	}
	
	@Override
	protected Boolean getValue( QChartGridCanvasObject target ) {
		if( target == null )
			return false;
		// True when the view already matches the configured state, for example show true with the
		// view visible; a null target reports false.
		return show == target.isMatrixViewVisible();
	}

	@Override
	protected boolean isEnabled( QChartGridCanvasObject target ) {
		// Exclusive or: enabled only while the current visibility differs from the configured one,
		// so show false with the view visible is enabled.
		return show ^ target.isMatrixViewVisible();
	}

	@Override
	protected void setValue( QChartGridCanvasObject target, Boolean value ) {
		// The value passed in is ignored; the configured state is applied.
		target.setMatrixViewVisible( show );
	}
	
	public Collection<Boolean> getPossibleValues( IActionContext actionContext ) {
        return CollectionUtilities.cBooleans;
    }

}
