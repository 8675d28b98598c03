/*
 * A lock entry for one document view, passing that view as both of its base class's first two
 * constructor arguments.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class ViewLockEntry extends AbstractViewLockEntry<QDocumentView> {
	public ViewLockEntry(QDocumentView view, IParentGrantFactory factory) {
		super(view, view, factory);
	}
}
