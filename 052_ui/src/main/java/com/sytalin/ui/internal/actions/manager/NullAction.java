/*
 * Placeholder action that does nothing when performed and always keeps itself disabled; its name
 * records the key it stands in for.
 */
package com.sytalin.ui.internal.actions.manager;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.event.ActionEvent;

public class NullAction extends AbstractInspectorAction<Void> {

	@Override
	protected void performAction(ActionEvent e) {
	}

	@Override
	protected void updateAction() {
		// Never enable
		setEnabled(false);
	}

	public NullAction(String id) {
		// Example: id "save" gives the name "NullAction(save)".
		setName("NullAction(" + id + ")");
	}
}
