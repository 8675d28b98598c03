/*
 * Ties one lock entry to a document view: a rename sets the entry's label to the view's full name,
 * and a change in hidden status makes the entry's parent rebuild its structure.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;

public class ViewNameListener extends QDocumentView.ListenerAdapter {
	private LockEntry<?> entry;

	public ViewNameListener(LockEntry<?> entry) {
		this.entry = entry;
	}

	@Override
	public void nameChanged(QDocumentView sender) {
		entry.setLabel(sender.getFullName());
	}

	/** {@inheritDoc} */
	@Override
	public void hiddenStatusChanged(QDocumentView sender) {
		entry.getParent().structureChanged();
	}

	public void addToView(QDocumentView view) {
		view.addListener(this);
	}

	public void removeFromView(QDocumentView view) {
		view.removeListener(this);
	}
}
