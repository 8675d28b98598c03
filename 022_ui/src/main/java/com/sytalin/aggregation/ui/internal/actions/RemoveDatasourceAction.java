/*
 * Removes the data source in the action context from the frame's model and leaves the actual
 * removal to DataSourceRemover. isEnabled requires a frame with a model and a data source in the
 * context, and the model's data source manager must agree that the source can be removed.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.ui.internal.DataSourceRemover;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class RemoveDatasourceAction extends AbstractContextAction
{
	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
      // Expects the frame and data source that isEnabled already checked.
      DataSourceRemover.removeDataSource(frame, dataSource);
	}
	
	public boolean runSynchronously()
	{
		return true;
	}
	
	public boolean runInTransaction()
	{
		return false;
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
      QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
      IAggregatedDataSource dataSource = context.getInterface(IAggregatedDataSource.class);
      if (frame != null && frame.getModel() != null && dataSource != null)
      {
         // The manager is looked up per model, so the removal check applies only to this frame's
         // model.
         XAggregatedDataSourceManager dataSourceManager = XAggregatedDataSourceManager.cFactory.getManager(frame.getModel());
         return dataSourceManager.canRemoveDataSource(dataSource);
      }
      return false;
	}
}
