/*
 * Applies a chosen chart definition to a chart grid. When the operation is an edit, it also drops
 * that grid onto a canvas component through an insert action, using the context, projection entry
 * and component stored at construction.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.internal.actions.CanvasInsertChartGridAction;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CanvasChartApplier implements ITemplateApplier
{
    IActionContext context;
    ViewSelectionPanel.ProjectionEntry entry;
    XCanvasComponent component;

    /**
     * Leaves context, entry and component null.
     */
    public CanvasChartApplier()
    {
    }

    public CanvasChartApplier(IActionContext context, ViewSelectionPanel.ProjectionEntry entry, XCanvasComponent component)
    {
        this.context = context;
        this.entry = entry;
        this.component = component;
    }

    @Override
    public void apply(QInternalChartGrid chart, QChartDefinition definition, boolean isOperationEdit)
    {
        // The definition is set before any drop, so the action receives a grid that already
        // carries it.
        chart.setChartDefinition(definition);
        if (isOperationEdit)
        {
            CanvasInsertChartGridAction action = new CanvasInsertChartGridAction();
            // The action gets the definition's chart type and the grid before performDrop, which
            // takes the stored context, component and entry.
            action.setChartType(definition.getChartType());
            action.setChartGrid(chart);
            action.performDrop(context, component, entry);
        }
    }
}
