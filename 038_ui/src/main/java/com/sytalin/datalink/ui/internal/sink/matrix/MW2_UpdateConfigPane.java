/*
 * Second matrix sink page, which chooses what an update does with existing data. Two radio buttons
 * drive one boolean on the sink: true for append, false for replace. Each button's update method
 * derives its checked state from that same flag, so exactly one of them shows as selected.
 */
package com.sytalin.datalink.ui.internal.sink.matrix;

import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;

public class MW2_UpdateConfigPane extends MatrixWizletPane
{

	public MW2_UpdateConfigPane() {
		SubxLayout layout = new SubxLayout();
		setLayout(layout);

		String helpMessage = com.sytalin.datalink.ui.internal.sink.matrix.Messages.getString("MW2_UpdateConfigPane0"); //$NON-NLS-1$
		add(getHelpArea(helpMessage), sHelpArea);

		SimpleWidgetAction<Boolean> setAppendAction = new SimpleWidgetAction<Boolean>(Messages.getString("MW2_UpdateConfigPane1"), "Append", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(setAppendAction);
		RadioButton appendButton = new RadioButton(setAppendAction);
		add(appendButton, "append"); //$NON-NLS-1$
		// The variable is reused for the second action; the first action is already registered and
		// bound to its button.
		setAppendAction = new SimpleWidgetAction<Boolean>(Messages.getString("MW2_UpdateConfigPane4"), "Replace", this); //$NON-NLS-1$ //$NON-NLS-2$
		addAction(setAppendAction);
		RadioButton replaceButton = new RadioButton(setAppendAction);
		add(replaceButton, "replace"); //$NON-NLS-1$

		layoutHelpArea(layout);
		layout.addConstraint("append", cLeft, "_container", cLeft, 8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		layout.addConstraint("append", cTop, sHelpArea, cBottom, 10); //$NON-NLS-1$
		layout.addConstraint("replace", cLeft, "append", cLeft); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Replace sits under Append, aligned on the left edge with a gap of 2.
		layout.addConstraint("replace", cTop, "append", cBottom, 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void actionDoAppend() {
		getSink().setAppendDataOnUpdate(true);
	}

	public void actionUpdateAppend(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(getSink().isAppendDataOnUpdate());
	}

	public void actionDoReplace() {
		getSink().setAppendDataOnUpdate(false);
	}

	/**
	 * Negated so that Replace is checked whenever Append is not.
	 */
	public void actionUpdateReplace(SimpleWidgetAction<Boolean> action) {
		action.setCurrentValue(!getSink().isAppendDataOnUpdate());
	}
}
