/*
 * Makes a checkable toggle for the frame's scripting console tool pane. getValue reports whether
 * the pane with that id is showing, and setValue shows or hides it. isEnabled allows the toggle
 * only when the frame has a model document whose script manager can manage scripts. The action
 * runs synchronously and outside a transaction.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ShowConsoleAction extends AbstractContextInspectorAction<Boolean> {

	/**
	 * Id of the tool pane on the frame; getValue and setValue must use the same id so that the
	 * check state matches the pane.
	 */
	private static final String cConsoleToolPane = "scripting-console";

	@Override
	public Boolean getValue( IActionContext context ) {
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		// A context with no model document frame reads as unchecked instead of failing.
		if (frame != null && frame.isToolPaneShowing(cConsoleToolPane)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setValue( IActionContext context, Boolean value) {
		context.getInterface(QModelDocumentFrame.class).setToolPaneShowing(value, cConsoleToolPane);
	}

	@Override
	protected boolean isEnabled( IActionContext context ) {
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		// Each missing link (no frame, no document, no manager) disables the toggle, so it only
		// turns on when scripts can be managed.
		if (frame == null || frame.getModelDocument() == null) {
			return false;
		}
		QScriptManager manager = QScriptManager.cFactory.get(frame.getModelDocument());
		if (manager == null) {
			return false;
		} else {
			if (manager.canManageScripts()) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean runInTransaction() {
		return false;
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}

}
