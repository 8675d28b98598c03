/*
 * Inserts a folder at the current model browser selection. getTarget goes from the context to the
 * document frame, then to its model browser, then to that browser's selection. It returns null if
 * any step is missing. isEnabled also needs canInsertFolder. performAction only re-checks for null
 * before inserting.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.browser.QModelBrowserUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class NewFolderAction extends AbstractContextAction
{   
    protected QModelBrowserUISelection getTarget(IActionContext context)
    {
	QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
	if ( frame != null && frame.getModelBrowser() != null )
	{
	    return frame.getModelBrowser().getBrowserSelection();
	}
	return null;
    }
    
    protected boolean isEnabled(IActionContext context)
    {
	QModelBrowserUISelection target = getTarget(context);
	if ( target != null && target.canInsertFolder() )
	    return true;
	return false;
    }

    public void performAction(IActionContext context, XActionEvent event)
    {
	QModelBrowserUISelection target = getTarget(context);
	if ( target != null )
	    target.insertFolder();
    }

}
