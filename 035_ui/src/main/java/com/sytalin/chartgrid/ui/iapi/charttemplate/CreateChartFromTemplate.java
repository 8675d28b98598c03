/*
 * Prepares a new chart grid and the applier that will place it, then opens the templates dialog in
 * create mode. With a projected view in the context the grid comes from a new chart grid view
 * built on that view's projection matrix; otherwise the user picks a projection, and the grid
 * comes from a new canvas object created for it.
 */
package com.sytalin.chartgrid.ui.iapi.charttemplate;

import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.ui.internal.actions.CanvasInsertChartGridAction;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.general.core.api.OperationCanceledException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class CreateChartFromTemplate extends AbstractContextAction
{
	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{	
		QProjectedView projectedView = context.getInterface(QProjectedView.class);
		QInternalChartGrid grid = null;
		QInternalChartGridView chartView = null;
		ViewSelectionPanel.ProjectionEntry projection = null;
		QChartGridCanvasObject canvasObject = null;
		ITemplateApplier applier = null; 

		if (projectedView != null)
		{
			chartView = QInternalChartGridView.cFactory.create(projectedView.getProjection().getMatrix());
			grid = chartView.getChartGrid();
			applier = new ProjectedViewApplier(projectedView, chartView);
		}
		else
		{
			CanvasInsertChartGridAction action = new CanvasInsertChartGridAction();
			projection = action.getProjection(context);
			if (projection == null)
			{
				// No projection chosen, so the action is cancelled.
				throw new OperationCanceledException();
			}
			else
			{			
				canvasObject = QChartGridCanvasObject.cFactory.createFrom(projection.getProjection());
				grid = (QInternalChartGrid) canvasObject.getChartGrid();
				
				XCanvasComponent canvasComponent = context.getInterface(XCanvasComponent.class);
				applier = new CanvasChartApplier(context, projection, canvasComponent);
			}
		}

		if(grid != null)
		{
			// create is true, so the dialog hides its editing buttons and only hands the chosen
			// template to the applier.
			ChartTemplatesDialog.showChartTemplatesDialog(context, grid, applier, true);
		}
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		// Enabled only when the context has a model frame, which showChartTemplatesDialog casts
		// and uses.
		if(QActionUtils.cInstance.getModelFrame(context) != null)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

	@Override
	public boolean runSynchronously()
	{	
		return true;
	}
	
	
	
}
