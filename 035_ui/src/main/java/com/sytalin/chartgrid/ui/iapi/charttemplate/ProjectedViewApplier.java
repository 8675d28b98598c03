/*
 * Applies a chart template definition to a chart grid for a projected view. When a new chart is
 * being created, it also registers the held grid view with the projected view's model document.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QProjectedView;

/**
 *  ITemplateApplier implementation which can apply a chart template to the specified projected view.
 */
public class ProjectedViewApplier implements ITemplateApplier
{
    /**
     * Both fields stay null after the no-argument constructor, so apply with create true needs the
     * two-argument one.
     */
    QProjectedView projectedView;
    QInternalChartGridView view;
    
    public ProjectedViewApplier()
    {
        
    }
    
    public ProjectedViewApplier(final QProjectedView projectedView, final QInternalChartGridView view)
    {
        this.projectedView = projectedView;
        this.view = view;
    }

    /**
     * @see {@link ITemplateApplier#apply(QInternalChartGrid, QChartDefinition, boolean)}
     */
    @Override
    public void apply(QInternalChartGrid grid, QChartDefinition definition, boolean create)
    {
        // The definition is set on every call, before the view is added to the document only when
        // create is true.
        grid.setChartDefinition(definition);
        if (create)
        {
            QModelDocument doc = projectedView.getModelDocument();
            doc.addDocumentView(view);
        }
    }
}
