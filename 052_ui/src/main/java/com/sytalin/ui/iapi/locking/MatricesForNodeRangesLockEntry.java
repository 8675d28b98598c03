/*
 * A matrices entry whose children are MatrixForNodeRangesLockEntry instances, so each matrix shows
 * its state together with the range grants inside it.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class MatricesForNodeRangesLockEntry extends MatricesLockEntry {
	@Override
	public MatrixForNodeRangesLockEntry createNewChildNode(QInternalMatrix matrix,
		IParentGrantFactory factory) {
		return new MatrixForNodeRangesLockEntry(matrix, factory);
	}
}
