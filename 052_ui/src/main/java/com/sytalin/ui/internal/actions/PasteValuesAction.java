/*
 * Pastes values into the matrix view selection found in the action context, enabled only while
 * that selection reports canPasteValues. Clipboard contents can change that answer, so the action
 * listens to both the system and application clipboards. On every change notification from either
 * one it asks its framework to re-evaluate its state.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.api.grid.QMatrixViewSelection;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class PasteValuesAction extends AbstractContextAction implements SystemClipboard.Listener,ApplicationClipboard.Listener
{
	public PasteValuesAction()
	{
		//Listen to the system and application clipboards through weak references.
		SystemClipboard.instance().addListener(WeakReferenceListener.create(this));
		// Weak-reference wrappers keep the long-lived clipboard instances from holding this action
		// reachable.
		ApplicationClipboard.instance().addListener(WeakReferenceListener.create(this));
	}

	public QMatrixViewSelection getTarget(IActionContext context)
	{
		return context.getInterface(QMatrixViewSelection.class);
	}

	@Override
	public void performAction(IActionContext context,XActionEvent event)
	{
		QMatrixViewSelection target=getTarget(context);
		if(target!=null)
		{
			target.pasteValues();
		}
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		QMatrixViewSelection target=getTarget(context);
		if(target!=null&&target.canPasteValues())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void clipboardChanged(SystemClipboard sender)
	{
		// A clipboard change may change what canPasteValues returns, so the enabled state is
		// recomputed here and in the application-clipboard callback.
		fireUpdateStateChanged();
	}

	@Override
	public void applicationClipboardContents(ApplicationClipboard sender)
	{
		fireUpdateStateChanged();
	}
}
