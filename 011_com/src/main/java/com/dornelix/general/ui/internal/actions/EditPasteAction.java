package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.SystemClipboard;

/**
 * Paste from the system clipboard.
 * 
 *
 */
public class EditPasteAction
extends		AbstractEditAction
implements	SystemClipboard.Listener, ApplicationClipboard.Listener {

	public EditPasteAction() {
		// Each instance registers with both clipboards through weak wrappers.
		SystemClipboard.instance().addListener(WeakReferenceListener.create(this)); 
		ApplicationClipboard.instance().addListener(WeakReferenceListener.create(this)); 
	}
	
	@Override
	public void performAction(ICanCopyPaste target) {
		target.paste();
	}
	
	/**
	 * Called by the system clipboard when the system clipboard contents changes. We need to recheck
	 * our state.
	 */
	public void clipboardChanged(SystemClipboard sender) {
		// A clipboard change can flip canPaste, so the enabled state is rechecked.
		fireUpdateStateChanged();
	}
	
	/**
	 * Called by the application clipboard when the application clipboard contents changes. We need to recheck
	 * our state.
	 */
	public void applicationClipboardContents(ApplicationClipboard clipboard) {
		// The same recheck applies when the application clipboard changes.
		fireUpdateStateChanged();
	}
	
	@Override
	protected boolean isEnabled(ICanCopyPaste target) {
		return target.canPaste();
	}
	
}
