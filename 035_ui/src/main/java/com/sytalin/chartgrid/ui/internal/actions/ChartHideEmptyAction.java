/*
 * Toggles whether a chart grid hides its empty series or its empty points, with the choice fixed
 * once at setup from the "axis" configuration entry. Each call looks the chart grid up from the
 * action context again, so getValue, setValue, isEnabled and update always act on whatever grid
 * the context supplies at that moment. When there is no grid, getValue returns null and setValue
 * does nothing.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Shows or hides empty series or empty points of a chart grid.
 */
public class ChartHideEmptyAction extends AbstractContextInspectorAction<Boolean> {

	/**
	 * True only when the action was configured with axis "series"; any other value, including a
	 * missing entry, makes the action work on empty points instead.
	 */
	private boolean series;
	
    public ChartHideEmptyAction() {
    }
    
    public void setup( XAction action, Map<String,Object> config ) throws ConfigurationException {
    	super.setup( action, config );
    	String axis = (String)config.get( "axis" );
    	series = "series".equals( axis );
    }
    
    @Override
    public Boolean getValue( IActionContext context ) {
    	QChartGrid chartGrid = getChartGrid( context );
    	if( chartGrid != null )
    		return series ? chartGrid.isHideEmptySeries() : chartGrid.isHideEmptyPoints();
    	return null;
    }
    
    @Override
    public void setValue( IActionContext context, Boolean value ) {
    	QChartGrid chartGrid = getChartGrid( context );
    	if( chartGrid != null ) {
    		if( series )
    			chartGrid.setHideEmptySeries( value );
    		else
    			chartGrid.setHideEmptyPoints( value );
    	}
    }

    protected boolean isEnabled( IActionContext context ) {
    	QChartGrid chartGrid = getChartGrid( context );
    	return chartGrid != null && chartGrid.getProjection().canFilter();
    }
    
    private QChartGrid getChartGrid( IActionContext context ) {
    	return context.getInterface(QChartGrid.class);
	}
    
	/**
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#update(com.dornelix.general.ui.api.actions.XAction, com.dornelix.general.ui.api.actions.context.IActionContext)
	 */
	@Override
	public void update( XAction action, IActionContext actionContext ) {
		super.update( action, actionContext );
		// Visibility depends only on whether a grid is present, separately from the enabled state,
		// so the item stays shown but disabled when the projection cannot filter.
		action.setVisible( getChartGrid( actionContext ) != null );
	}
}
