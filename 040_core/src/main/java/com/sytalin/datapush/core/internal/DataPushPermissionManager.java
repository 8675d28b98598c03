/*
 * Maps the two data-push permissions onto grants and checks them against the current session:
 * configuring is granted per model of the sender, and pushing per model and matrix. Any other
 * permission yields no grant, so the check passes without consulting the session.
 */
package com.sytalin.datapush.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushGrants;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class DataPushPermissionManager implements IPermissionManager {

	public <T, C> void assertPermission(XPermission<T, C> inPermission,
			T inSender, C inContext) throws PermissionException {

		XGrant<?, ?> grant = null;

		if (inPermission == DataPushManager.cCanConfigureDataPush) {
			grant = DataPushGrants.cDataPushConfig
					.create(DataPushManager.cCanConfigureDataPush
							.castSender(inSender).getModel());
		} else if (inPermission == DataPushManager.cCanPushData) {
			QMatrix tmatrix = DataPushManager.cCanPushData
					.castSender(inSender);

			grant = DataPushGrants.cDataPushPush.create(tmatrix.getModel(),
					tmatrix);
		}

		// A null grant means the permission is not one handled here, so nothing is asserted.
		if (grant != null) {
			try {
				CurrentSession.assertGrant(grant);
			} catch (RuntimeException tthrown) {
				throw tthrown;
			}
		}
	}

}
