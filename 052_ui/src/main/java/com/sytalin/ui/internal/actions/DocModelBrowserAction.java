/*
 * Toggles the model browser of a document frame as a Boolean action: getValue reports whether the
 * browser is open and setValue opens or closes it. It is enabled only when the model document
 * grants the open-browser permission.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.actions.AbstractBooleanSytalinDocAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DocModelBrowserAction extends AbstractBooleanSytalinDocAction
{

	@Override
	protected boolean isEnabled( QInternalModelDocumentFrame inTarget )
	{
		return QModelDocument.cCanOpenBrowser.checkPermission( inTarget.getModelDocument(), null );
	}

	public boolean runSynchronously()
	{
		return true;
	}

	@Override
	public Boolean getValue( IActionContext ioContext )
	{
		QInternalModelDocumentFrame target = getTarget( ioContext );
		// No frame in the context reads as closed rather than null.
		return target != null ? target.isModelBrowserOpen() : false;
	}

	@Override
	public void setValue( IActionContext inContext, Boolean inValue )
	{
		QInternalModelDocumentFrame target = getTarget( inContext );
		target.setModelBrowserOpen( inValue );
	}
}
