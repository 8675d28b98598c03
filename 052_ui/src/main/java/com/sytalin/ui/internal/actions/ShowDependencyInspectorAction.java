/*
 * Enables the dependency inspector tool pane only when the frame's model document passes the
 * cCanOpenDependencyInspector permission check.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.ShowToolPaneAction;

public class ShowDependencyInspectorAction extends ShowToolPaneAction
{
	@Override
	protected boolean isEnabled(QInternalModelDocumentFrame target)
	{
		return QModelDocument.cCanOpenDependencyInspector.checkPermission(target.getModelDocument(),null);
	}
}
