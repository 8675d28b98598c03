/*
 * Keeps an AbstractViewsLockEntry in step with the document tree. The listener is attached at the
 * root; an added child that is a view node has its view inserted into the entry. A removed child
 * leads to a call that drops the child entry whose target is that child's view. For a node that is
 * not a view, that target is null.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.QModelDocumentFrame;

public class ViewExistenceListener extends QModelDocumentNode.ListenerAdapter {
	private AbstractViewsLockEntry entry;

	public ViewExistenceListener(AbstractViewsLockEntry viewsLockEntry) {
		entry = viewsLockEntry;
	}

	protected QDocumentView getView(QModelDocumentNode node) {
		if (node instanceof QViewNode)
			return ((QViewNode) node).getViewModel();
		return null;
	}

	@Override
	public void childDidAdd(QModelDocumentNode sender, QModelDocumentNode parent,
		QModelDocumentNode child, int childIndex) {
		QDocumentView view = getView(child);
		if (view != null)
			entry.insertView(view);
	}

	@Override
	public void childDidRemove(QModelDocumentNode sender, QModelDocumentNode parent,
		QModelDocumentNode child, int childIndex) {
		entry.removeChildWithTarget(getView(child));
	}

	public void addToModelFrame(QModelDocumentFrame frame) {
		frame.getModelDocument().getRoot().addListener(this);
	}

	public void removeFromModelFrame(QModelDocumentFrame frame) {
		frame.getModelDocument().getRoot().removeListener(this);
	}
}
