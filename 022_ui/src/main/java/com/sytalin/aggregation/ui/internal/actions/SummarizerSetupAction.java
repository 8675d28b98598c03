/*
 * Lets the user change the summarizer of a single selected data item through a modal setup dialog,
 * then applies the chosen summarizer through the frame's perform. isEnabled and performAction both
 * require a single-category selection whose start node adapts to a QDataItem that can set its
 * field. Enabling also needs a registered setup panel for the current summarizer.
 * configureSummarizer builds and shows the dialog, and returns a new SummarizedField only when the
 * dialog ends with OK.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.ISummarizer;
import com.sytalin.aggregation.core.api.SummarizedField;
import com.sytalin.aggregation.core.api.matrix.QDataItem;
import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.sytalin.aggregation.ui.internal.AggregatorSetupDialogContentPane;
import com.sytalin.aggregation.ui.internal.AggregatorSetupPanelRegistry;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

/**
 * Sets up the summarizer for a data item category column.
 */
public class SummarizerSetupAction extends AbstractContextAction
{
	// XAction
	public void performAction(IActionContext context, XActionEvent event)
	{
		QInternalProjectionNodeRange selection = context.getInterface(QInternalProjectionNodeRange.class);
		
		// Only a single-category selection is handled; any other selection is ignored.
		if (selection.isSingleCategorySelection())
		{
			final QDataItem dataItem = AdaptableUtilities.getInterface(selection.getTargetStartNode(), QDataItem.class);
			
			if (dataItem != null && dataItem.canSetField())
			{
	         final QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
	         final SummarizedField summarizedField = configureSummarizer(frame, dataItem.getField());
	         if (summarizedField != null)
	         {
		         // frame.perform runs the field change under the progress label; the anonymous
		         // operation captures the final data item and the new field.
		         frame.perform(Messages.getString("SummarizerSetupAction_ProgressMsg"), new VoidOperation()
		         {
		            @Override
		            public void execute()
		            {
		               dataItem.setField(summarizedField);
		            }
		         });
	         }
			}
		}
	}
	
	public boolean isEnabled(IActionContext context) {
		 QInternalProjectionNodeRange selection = context.getInterface(QInternalProjectionNodeRange.class);

		 if (selection != null && selection.isSingleCategorySelection()) {
			 QDataItem dataItem = AdaptableUtilities.getInterface(selection.getTargetStartNode(), QDataItem.class);
			 
			 if (dataItem != null && dataItem.canSetField()) {
	          IAggregatorSetupPanel panel = AggregatorSetupPanelRegistry.instance().getSummarizerSetupPanel(dataItem.getField().getSummarizer(), false);
	          return (panel != null);
			 }
		 }
		 return false;
	}
	
	protected SummarizedField configureSummarizer(QModelDocumentFrame target, SummarizedField sumField)
	{
		// Without a registered panel no dialog is shown and the method returns null.
		IAggregatorSetupPanel setupPanel = AggregatorSetupPanelRegistry.instance().getSummarizerSetupPanel(sumField.getSummarizer(), false);

		if (setupPanel != null)
		{
			// The panel is seeded with the current field and summarizer so the dialog opens on the
			// existing settings.
			setupPanel.setup(sumField.getField(), sumField.getSummarizer());

			// The dialog is created modal and owned by the frame's window, or has no owner when
			// the target frame is null.
			SubxDialog dialog = SubxDialog.createDialog((target != null ? target.getFrame(): null), Messages.getString("SummarizerSetupAction_Title"), true);

			dialog.setContentPane(new AggregatorSetupDialogContentPane(dialog, setupPanel));
			dialog.pack();
			dialog.centerToOwner();
			dialog.setVisible(true);

			// The dialog state is read right after showing the modal dialog; any result other than
			// OK falls through to null.
			if (dialog.getDialogState().result == ReturnState.State.OK)
			{
				// The dialog's value is cast to ISummarizer and paired with the original field, so
				// only the summarizer changes.
				return new SummarizedField(sumField.getField(), (ISummarizer)dialog.getDialogState().value);
			}
		}

		return null;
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
