package com.sytalin.chart.ui.internal;

import com.sytalin.chart.render.api.QChartReporter;

import java.awt.Component;

/**
 * Capabilities that a component hosting a chart editor must supply:
 * 
 * (1) Keep the current selection in the hosting context. 
 * <br>
 * (2) Provide the chart reporter of the embedded chart. 
 *<br>
 * (3) Provide the hosting component used by the editor.
 * <br>
 * (4) Provide a context menu type.
 *  <br>
 *  
 */
public interface IChartSelectionOwner {

	/**
	 * Stores the selection in the hosting context (item 1 above). getChartUISelection returns what
	 * was last set.
	 */
	public abstract void setChartUISelection(ChartUISelection selection);

	public abstract ChartUISelection getChartUISelection();

	public abstract QChartReporter getChartReporter();
	
	/**
	 * The hosting component
	 */
	public abstract Component getComponent();
	
	public abstract String getContextMenuType();

}
