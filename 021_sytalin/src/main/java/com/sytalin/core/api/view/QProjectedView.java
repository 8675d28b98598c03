/*
 * Document view that owns and shows one full projection, supporting view copying and a narrowed
 * copy type.
 */
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.IProjectionOwner;
import com.sytalin.core.api.grid.QFullProjection;

public interface QProjectedView extends QDocumentView, IProjectionOwner
{
	QFullProjection getProjection();

	boolean canCopyView();
	void copyView();

	QProjectedView createCopy();
}
