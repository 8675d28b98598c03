/*
 * Starts in-place renaming in the browser tree. isEnabled allows it only when exactly one node is
 * selected and that node reports it can take a new name. performAction then opens the tree's cell
 * editor on the current selection path.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.ui.internal.browser.BrowserSelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import javax.swing.JTree;

/**
 * Initiates tree editing of the file or folder
 */
public class BrowserRenameAction extends AbstractContextAction
{
    public void performAction( IActionContext context, XActionEvent event )
    {
        BrowserSelection selection = getSelection( context );
        if ( selection != null )
        {
            JTree tree = selection.getBrowserTree();
            // The path comes from the tree's own selection rather than from getSelectedNodes,
            // which isEnabled has checked holds a single node.
            tree.startEditingAtPath( tree.getSelectionPath() );
        }
    }

    protected boolean isEnabled( IActionContext context )
    {
        BrowserSelection selection = getSelection( context );
        if ( selection != null )
        {
            // An empty or multiple selection leaves the action disabled, since only one node can
            // be edited in place.
            if ( selection.getSelectedNodes().size() == 1 )
            {
                QModelDocumentNode selectedNode = selection.getSelectedNodes().get( 0 );
                if ( selectedNode.canSetName() )
                {
                    return true;
                }
            }
        }
        return false;
    }

    BrowserSelection getSelection( IActionContext context )
    {
        return context.getInterface( BrowserSelection.class );
    }

    /**
     * No transaction is opened for this action; it only starts the editor.
     */
    public boolean runInTransaction()
    {
        return false;
    }

    public boolean runSynchronously()
    {
        return true;
    }

}
