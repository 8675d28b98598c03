/*
 * Toggle action whose Boolean value shows whether the data source tool pane is open in the model
 * frame; setting the value shows or hides that pane. setup reads the optional button-action flag.
 * When that flag is set, update shows the action only while the aggregator is licensed. The action
 * is enabled only when the frame's model has a data source manager that can list data sources.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.XAggregatedDataSourceManager;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * Action implementation that is used as the action to show the Data Source tool pane
 * in the Sytalin user interface.
 */
public class ShowDataSourcePaneAction extends AbstractContextInspectorAction<Boolean>
{
   /**
    * The tool pane id for the Data Source tool pane.
    */
   private static final String cDataSourceToolPane = "data-source-toolpane";

   /**
    * Set from the button-action setting and false by default; only when it is true does update
    * change the action's visibility.
    */
   private boolean buttonAction;
   
	@Override
	public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException
	{
		super.setup(action, settings);

		buttonAction = ObjectUtilities.getBooleanValue(settings.get("button-action"), false);
	}
	
	public Boolean getValue(IActionContext context)
	{
		// A context without a frame reports the pane as hidden.
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		if (frame != null) {
			if (frame.isToolPaneShowing(cDataSourceToolPane)) {
				return true;
			}
		}
		return false;
	}

	public void setValue(IActionContext context, Boolean value)
	{
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		// Uses the same pane id as getValue, so the toggle state and the displayed pane agree.
		frame.setToolPaneShowing(value, cDataSourceToolPane);
	}

	@Override
	public void update(XAction action, IActionContext context)
	{
		super.update(action, context);

		if (buttonAction) {
			// The superclass refreshes the action first, and then visibility follows the license
			// state on each update.
			action.setVisible(AggregatorLicensee.isLicensed());
		}
	}
	
	@Override
	protected boolean isEnabled(IActionContext context)
	{
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		if (frame != null && frame.getModel() != null && XAggregatedDataSourceManager.cFactory.getManager(frame.getModel()).canGetDataSources()) {
			return true;
		}
		return false;
	}
	
	public boolean runInTransaction()
	{
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}
}
