package com.sytalin.chart.render.iapi;

import com.sytalin.chart.render.api.QChartReporter;

import java.awt.Component;

/**
 * Interface to be implemented by an object who needs to have a chart selection
 * that may change during it's life cycle.
 */

public interface IChartSelectionOwner
{
    /**
     * Sets the chart selection.
     * 
     * @param selection the new selection
     */
    public void setChartUISelection(ChartSelectionWrapper selection);
 
    /**
     * Retrieves the chart selection
     * @return the chart selection of this owner
     */
    public ChartSelectionWrapper getChartUISelection();

    /**
     * @return the chart reporter
     */
    public QChartReporter getChartReporter();

    /**
     * @return the owner component
     */
    public Component getComponent();
    
    /**
     * @return the context menu type 
     */
    public String getContextMenuType();
}
