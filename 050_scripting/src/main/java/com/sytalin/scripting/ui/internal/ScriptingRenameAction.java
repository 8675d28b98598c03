/*
 * Starts in-place renaming of the selected script by putting the script toolpane's tree into
 * editing at its current selection path.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JTree;

/**
 * Rename scripts
 */
public class ScriptingRenameAction extends AbstractScriptsAction {

	@Override
	public void performAction(IActionContext context, XActionEvent e) {
		QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame)QActionUtils.cInstance.getModelFrame(context);
		// Without a model frame holding a document the action does nothing.
		if(frame == null || frame.getModelDocument() == null){
			return;
		}
		ScriptToolpane scriptToolPane = (ScriptToolpane) frame.getToolPane("script-toolpane", true);
		// The toolpane's component is cast to JTree.
		JTree tree = (JTree) scriptToolPane.getComponent();
		tree.startEditingAtPath(tree.getSelectionPath());
	}
}
