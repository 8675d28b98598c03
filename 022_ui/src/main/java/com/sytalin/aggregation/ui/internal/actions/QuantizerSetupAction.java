/*
 * Lets the user change the quantizer of a selected quantized category column through a setup
 * dialog, then applies the new field as an asynchronous operation. isEnabled and performAction
 * both adapt the selection's category to a QQuantizedCategory and require canSetQuantizedField.
 * Enabling also needs more than one available quantizer for the field, or else a registered setup
 * panel for the current quantizer. configureQuantizer opens the setup UI, and a null result means
 * nothing is applied.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.IQuantizer;
import com.sytalin.aggregation.core.api.QuantizedField;
import com.sytalin.aggregation.core.api.matrix.QQuantizedCategory;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.aggregation.ui.internal.AggregatorSetupPanelRegistry;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;

/**
 * Sets up the quantizer for the quantized category column.
 */
public class QuantizerSetupAction extends AbstractContextAction
{
	// XAction
	public void performAction(IActionContext context, XActionEvent event)
	{
		QInternalProjectionCategory selection = context.getInterface(QInternalProjectionCategory.class);
		// The category is adapted rather than cast, so a category that is not quantized yields
		// null and the action does nothing.
		final QQuantizedCategory     category  = AdaptableUtilities.getInterface(selection.getCategory(), QQuantizedCategory.class);

		if (category != null && category.canSetQuantizedField())
		{
         QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
         // A null return from the setup step means no new field was produced, so the category is
         // left as it is.
         final QuantizedField quantizedField = configureQuantizer(frame, category.getQuantizedField());
         if (quantizedField != null)
         {
            // The change runs through AsyncUtilities with a progress message on the frame's
            // window; the anonymous operation captures the final category and field.
            AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("QuantizerSetupAction_ProgressMsg"), frame, new VoidOperation()
            {
               @Override
               public void execute()
               {
                  category.setQuantizedField(quantizedField);
               }
            });
         }
		}
	}
	
	/**
	 * With several quantizers to choose from, the action is offered even without a panel for the
	 * current quantizer; with one or none, it depends on the registry holding a panel for it.
	 */
	public boolean isEnabled(IActionContext context) {
		 QInternalProjectionCategory selection = context.getInterface(QInternalProjectionCategory.class);

		 if (selection != null) {
	   	QQuantizedCategory      category  = AdaptableUtilities.getInterface(selection.getCategory(), QQuantizedCategory.class);
			
	   	if (category != null && category.canSetQuantizedField()) {
	   		 if (category.getQuantizedField().getField().getAvailableQuantizers().size() > 1) {
	           return true;
	   		 }
	   		 
          IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance().getQuantizerSetupPanel(category.getQuantizedField().getQuantizer(), false);
          return (panel != null);
	   	}
		 }
		 return false;
	}
	
	protected QuantizedField configureQuantizer(QModelDocumentFrame target, QuantizedField qField)
	{
		IAggregationField field = qField.getField();
		IQuantizer quantizer = qField.getQuantizer();
		// The current field and quantizer are passed to the setup utility so the dialog opens on
		// the existing settings.
		return IAggregatorSetupPanel.Utilities.setupQuantizer(target.getFrame(), field, quantizer, false);
	}

	@Override
	public boolean runInTransaction()
	{
		return false;
	}

	/**
	 * The action runs on the calling thread and outside a transaction; the field change itself
	 * goes through the async operation above.
	 */
	@Override
	public boolean runSynchronously()
	{
		return true;
	}
}
