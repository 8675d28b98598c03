/*
 * A views entry that gives each accepted view a ViewLockEntry child. Only matrix views that are
 * modeling matrices are rejected; all other views are accepted.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class ViewsLockEntry extends AbstractViewsLockEntry {

	/** {@inheritDoc} */
	@Override
	protected LockEntry<?> createNewChildEntry(QDocumentView view, IParentGrantFactory factory) {
		return new ViewLockEntry(view, factory);
	}

	/** {@inheritDoc} */
	@Override
	protected boolean accept(QDocumentView view) {
		return (view instanceof QMatrixView) ? !((QMatrixView) view).isModelingMatrix() : true;
	}
}
