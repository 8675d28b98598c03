/*
 * Final wizard step: it offers a publish-on-finish checkbox and a choice between republishing to
 * the state's current model id or publishing as a new model. The two radio buttons read their
 * selection from whether the state's model id is null, so one of them is selected and the other is
 * not. backupId keeps a model id that the "new" option cleared, so the "same" option can write it
 * back. isExisting is recomputed when the pane is entered with an accepted transition, and it
 * enables the "same" option.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.wizard.WizardPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class PublishPane extends AbstractPublisherWizardPane
{
	protected Long backupId;
	protected boolean isExisting = false;

	@Override
	public void willTransitionTo(boolean accepted)
	{
		// isExisting is recomputed only on accepted transitions. Either a live model id or a saved
		// backup keeps "same" enabled: with model id 42, choosing "new" sets backupId to 42 and
		// the model id to null, and re-entering still yields true.
		if (accepted)
			isExisting = (getState().getModelId() != null || backupId != null);

		super.willTransitionTo(accepted);
	}


	@Override
	public boolean canFinish()
	{
		// Finishing also requires the shared state to report itself complete, beyond the base
		// pane's own check.
		return (super.canFinish() && getState().isComplete());
	}


	public PublishPane()
	{
		MigLayout layout = new MigLayout("insets 0 0 5 0");
		setLayout(layout);

		String message = Messages.getString("PublishPane_Instructions");
		add(getInstructionArea(message), "wmin 20,pushx, growx,growy,wrap");

		add(new CheckBox(wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("PublishPane_PublishOnFinishCheck")) {
			
			@Override
			public Boolean getValue()
			{
				return getWizardContext().isPublishOnFinish();
			}

			@Override
			public void setValue(Boolean value)
			{
				getWizardContext().setPublishOnFinish(value);
			}
		})), "gapy 10, wrap");

		RadioButton samePushButton = new RadioButton(wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("PublishPane_PublishSameOption")) {
			@Override
			public boolean getIsEnabled()
			{
				return isExisting;
			}
			@Override
			public Boolean getValue()
			{
				return getState().getModelId() != null;
			}
			@Override
			public void setValue(Boolean value)
			{
				// Writes the id saved by the "new" option back into the state, which flips both
				// radio values back.
				getState().setModelId(backupId);
			}
		}));


		RadioButton newPushButton = new RadioButton(wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("PublishPane_PublishNewOption")) {
			@Override
			public Boolean getValue()
			{
				return getState().getModelId() == null;
			}

			@Override
			public void setValue(Boolean value)
			{
				// The guard keeps a second click on "new", made when the id is already null, from
				// overwriting the saved id with null.
				if (getState().getModelId() != null)
					backupId = getState().getModelId();
				getState().setModelId(null);
			}
		}));

		add(samePushButton, "wrap");
		add(newPushButton, "wrap");
	}


	/**
	 * A null next pane makes this the last step of the wizard.
	 */
	@Override
	public WizardPane getNextPane() {return null;}
}
