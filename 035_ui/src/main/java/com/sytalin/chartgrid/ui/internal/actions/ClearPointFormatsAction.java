/*
 * Clears the per-point formats of one selected series in the chart type taken from the action
 * context.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ClearPointFormatsAction extends AbstractContextAction {

	@Override
	public void performAction( IActionContext actionContext, XActionEvent event ) {
    	QSeriesSelection selection = actionContext.getInterface(QSeriesSelection.class);
    	Integer serIndex = (Integer)selection.getSelectedObjects().get(0);
    	IChartType chartType = actionContext.getInterface(IChartType.class);
    	chartType.clearPointFormats( serIndex );
	}

	@Override
    protected boolean isEnabled( IActionContext actionContext ) {
    	QSeriesSelection selection = actionContext.getInterface(QSeriesSelection.class);
    	// Enabled only when exactly one series is selected, its index is non-null and the chart
    	// type reports point formats for that series; performAction relies on this when it takes
    	// the first selected object as the series index.
    	if( selection != null && selection.getSelectedObjects().size() == 1 ) {
	    	Integer serIndex = (Integer)selection.getSelectedObjects().get(0);
	    	if( serIndex != null ) {
	    		IChartType chartType = actionContext.getInterface(IChartType.class);
	    		if( chartType != null ) {
	    			return chartType.seriesHasPointFormats(serIndex);
	    		}
	    	}
    	}
    	return false;
	}
	
}
