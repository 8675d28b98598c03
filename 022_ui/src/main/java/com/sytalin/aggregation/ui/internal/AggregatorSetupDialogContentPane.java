/*
 * Shows one setup panel in a dialog above right-aligned OK and Cancel buttons, and registers
 * itself as the panel's updatable. On OK it writes a result state and the aggregator built by the
 * panel into the dialog's state, then hides and disposes the dialog.
 */
package com.sytalin.aggregation.ui.internal;

import com.sytalin.aggregation.ui.api.IAggregatorSetupPanel;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.ui.api.actions.swing.AbstractSubxAction;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class AggregatorSetupDialogContentPane extends DialogContentPane {

	public AggregatorSetupDialogContentPane(SubxDialog dialog, IAggregatorSetupPanel setupPanel) {
		super(dialog, new MigLayout("insets dialog, gapy 6"));
		// A fresh dialog state is installed so that the result and value set in performOKAction
		// start empty.
		dialog.setDialogState(new DialogState(null));
		this.setupPanel = setupPanel;
		JComponent setupComponent = setupPanel.getComponent(this);
		add(setupComponent, "push, grow, wrap");

		AbstractSubxAction[] okCancelActions = new AbstractSubxAction[] { createOKAction(), createCancelAction() };
		MigButtonPanel.HorizontalButtonPanel horizontalButtonPanel = new MigButtonPanel.HorizontalButtonPanel(okCancelActions, 0, false, "ok, cancel");
		add(horizontalButtonPanel, "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
	}

	@Override
	public void performOKAction() {
		DialogState dialogState = dialog.getDialogState();
		// The result is OK only if the setup is valid, otherwise Cancel. The value is taken from
		// the panel in either case.
		dialogState.result = setupPanel.isValidSetup() ? ReturnState.State.OK : ReturnState.State.Cancel;
		dialogState.value = setupPanel.getAggregator();
		dialog.setVisible(false);
		dialog.dispose();
	}

	@Override
	public boolean canPerformOKAction() {
		// Enabling OK depends directly on the panel's own validity check.
		return setupPanel.isValidSetup();
	}

	IAggregatorSetupPanel setupPanel;
}
