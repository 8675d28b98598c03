/*
 * Makes a checkable toggle for the script tool pane. getValue reports whether the pane with that
 * id is showing, and setValue shows or hides it. Unlike the console toggles, isEnabled asks the
 * tool pane itself whether it can show in this frame, rather than asking the script manager. The
 * action runs synchronously and outside a transaction.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IToolPane;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ShowScriptToolpaneAction extends AbstractContextInspectorAction<Boolean> {

	private static final String cScriptToolPane = "script-toolpane";

	@Override
	public Boolean getValue( IActionContext context) {
		QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
		// A missing frame reads as unchecked.
		if (frame != null && frame.isToolPaneShowing(cScriptToolPane)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setValue( IActionContext context, Boolean value) {
		context.getInterface(QModelDocumentFrame.class).setToolPaneShowing(value, cScriptToolPane);
	}

	@Override
	protected boolean isEnabled( IActionContext context ) {
		// This lookup asks for the internal frame interface because the tool pane lookup is only
		// reached through it.
		QInternalModelDocumentFrame frame = context.getInterface(QInternalModelDocumentFrame.class);
		if (frame == null || frame.getModelDocument() == null) {
			return false;
		}
		IToolPane toolPane = frame.getToolPane(cScriptToolPane, true);
		// Whether the toggle is enabled follows the pane's own canShow answer for this frame.
		return toolPane.canShow(frame);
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
