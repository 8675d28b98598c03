/*
 * Applies one fixed orientation, horizontal or vertical, to a 2D chart type taken from the action
 * context, so that each configured instance acts like one option of a radio group. setup reads and
 * validates the "orientation" entry before passing the configuration to the superclass, so the
 * field is set before the action is used. getValue reports whether the chart already has that
 * orientation, and setValue applies it whatever Boolean is passed in.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

public class ChartSetOrientationAction extends AbstractContextInspectorAction<Boolean> {

	 private static final String sOrientationKey = "orientation";
	 private static final String sHorizontal = "horizontal";
	 private static final String sVertical = "vertical";

	 
	 /**
	  * Fixed by setup from the configuration; this is the value the action reports on and applies.
	  */
	 private I2dChartType.Orientation orientation;
	 
	
        
    /**
     * {@inheritDoc}
     */
    protected boolean isEnabled( IActionContext context ) {
        QChartSelection selection = context.getInterface( QChartSelection.class );
        // Enabled only while the chart selection is of the empty-selection type and the chart type
        // allows its orientation to be changed; any other selection type disables the action.
        if( selection != null && selection.getType() == QChartSelection.SelectionType.cEmptySelection ) {
        	I2dChartType chartType = context.getInterface( I2dChartType.class );
        	if( chartType != null && chartType.canSetOrientation() ) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public Boolean getValue( IActionContext context ) {
    	I2dChartType chartType = context.getInterface(I2dChartType.class);
    	if( chartType != null ) {
	    	I2dChartType.Orientation current = chartType.getOrientation();
	    	// For example, with the action configured as vertical, a horizontal chart gives false
	    	// and a vertical one gives true; null means the context has no 2D chart type.
	    	if( current == orientation ) {
	    		return true;
	    	} else {
        		return false;
    		}
    	}
    	return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setValue( IActionContext context, Boolean selected ) {
        I2dChartType chartType = context.getInterface( I2dChartType.class );
        if( chartType != null ) 
			chartType.setOrientation( orientation );
    }

	/**
	 * @see com.dornelix.general.ui.api.actions.AbstractContextAction#setup(com.dornelix.general.ui.api.actions.XAction, java.util.Map)
	 */
	@Override
	public void setup( XAction action, Map<String, Object> config ) throws ConfigurationException {
        // The value must be exactly "horizontal" or "vertical"; a missing entry or any other text
        // fails setup with a ConfigurationException before the superclass setup runs.
        String orint = (String) config.get( sOrientationKey );
        if( orint != null ) {
        	if( orint.equals( sHorizontal ) )
        		orientation = I2dChartType.Orientation.Horizontal;
        	else if( orint.equals( sVertical ) )
        		orientation = I2dChartType.Orientation.Vertical;
        	else 
        		throw new ConfigurationException( "Invalid orientation type specified for set orientation action." );
        } else {
        	throw new ConfigurationException( "No orientation specified for set orientation action." );
        }
        super.setup( action, config );
	}
}
