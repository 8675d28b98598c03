/*
 * A lock entry for the node range of a grant; it takes its model from the range's matrix and
 * labels itself with toString(false).
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;

public class NodeRangeLockEntry extends LockEntry<QInternalNodeRange> {
	public NodeRangeLockEntry(XGrant<QModel, QInternalNodeRange> grant,
		IParentGrantFactory<QModel> factory) {
		super(grant.getTarget().getMatrix().getModel(), grant.getTarget(), factory);
	}

	@Override
	public String getLabel() {
		return getTarget().toString(false);
	}
}
