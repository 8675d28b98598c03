/*
 * A lock entry for one matrix whose state reflects the grant on the matrix and same-id grants on
 * node ranges inside it. Notices about either kind of grant mark the state changed and go on to
 * the parent. Revoking the matrix grant also revokes every range grant on this matrix.
 */
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalNodeRange;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.role.IParentGrantFactory;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.iapi.tristate.TriState;

import java.util.ArrayList;

public class MatrixForNodeRangesLockEntry extends LockEntry<QInternalMatrix> {
	public MatrixForNodeRangesLockEntry(QInternalMatrix matrix, IParentGrantFactory<QModel> factory) {
		super(matrix.getModel(), matrix, factory);
	}

	@Override
	public void setup() {
		for (XGrant<?, ?> roleGrant : getCurrentRole().getGrants()) {
			addChild(roleGrant);
		}
	}

	@Override
	public TriState getState() {
		// The state is cached in the inherited field. It is SELECTED if the role can use the
		// matrix grant, MIXED if the role holds any range grant on this matrix, and otherwise
		// UNSELECTED.
		if (state == null) {
			if (getCurrentRole().can(getGrant()))
				return (state = TriState.SELECTED);
			else {
				for (XGrant<?, ?> grant : getCurrentRole().getGrants()) {
					if (isChild(grant))
						return (state = TriState.MIXED);
				}
				state = TriState.UNSELECTED;
			}
		}
		return state;
	}

	public void addChild(XGrant<?, ?> roleGrant) {
	}

	/** {@inheritDoc} */
	@Override
	public void grantGranted(XGrant<QModel, ?> xgrant) {
		if (isChild(xgrant) || getGrant().equals(xgrant)) {
			stateChanged();
			getParent().propagateParentRevoke(this);
		}
	}

	/**
	 * A child grant has the matrix grant's id and a target that adapts to a node range of this
	 * same matrix.
	 */
	private boolean isChild(XGrant<?, ?> xgrant) {
		if (!getGrant().getId().equals(xgrant.getId()))
			return false;
		QInternalNodeRange targetRange = AdaptableUtilities.getInterface(xgrant.getTarget(),
			QInternalNodeRange.class);
		if (targetRange != null && ObjectUtilities.equals(getTarget(), targetRange.getMatrix()))
			return true;
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void grantRevoked(XGrant<QModel, ?> xgrant) {
		if (isChild(xgrant) || getGrant().equals(xgrant)) {
			if (getGrant().equals(xgrant)) {
				// Iterates a copy because revoking changes the role's grant list.
				for (XGrant<?, ?> grant : new ArrayList<XGrant<?, ?>>(getCurrentRole().getGrants())) {
					if (isChild(grant))
						getCurrentRole().revoke(grant);
				}
			}
			stateChanged();
			getParent().propagateParentRevoke(this);
		}
	}
}
