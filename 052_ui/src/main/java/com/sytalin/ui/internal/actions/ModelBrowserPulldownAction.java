/*
 * A Swing action that shows or hides the model browser pulldown for the context's model frame,
 * anchored on the component that fired the event. _updateAction enables it only when a frame
 * exists and its model document passes the cCanOpenBrowser permission check. Runs synchronously,
 * outside a transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.internal.browser.ModelBrowserPulldown;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ModelBrowserPulldownAction extends AbstractSwingContextAction<Void>
{

    private static final long serialVersionUID = -5437049362025600862L;
    /**
     * Supplied once at construction and used by every invocation.
     */
    private ModelBrowserPulldown pulldown;

    public ModelBrowserPulldownAction(ModelBrowserPulldown pulldown)
    {
	this.pulldown = pulldown;
    }

    @Override
    protected void performAction(ActionEvent e)
    {
	// The event source must be an AWT Component for this cast to succeed.
	Component src = (Component) e.getSource();
	pulldown.showHide(src, context.getInterface(ModelFrame.class));
    }

    @Override
    protected void _updateAction()
    {
	ModelFrame frame = context.getInterface(ModelFrame.class);
	// The frame null check must come first, because the permission check dereferences the frame's
	// model document.
	setEnabled(frame != null && QModelDocument.cCanOpenBrowser.checkPermission(frame.getModelDocument(), null));
    }
    
    @Override
    public boolean runSynchronously()
    {
	return true;
    }

    @Override
    public boolean runInTransaction()
    {
	return false;
    }
}
