/*
 * Checks the permission to manage scripts: it is refused outright in the academic edition, and
 * otherwise the current session must hold the scripts grant for the sender's model. Every other
 * permission passes without a check.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.ScriptingGrants;
import com.sytalin.scripting.core.iapi.QInternalScriptManager;
import com.dornelix.general.core.api.permission.IPermissionManager;
import com.dornelix.general.core.api.permission.PermissionException;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.core.iapi.role.CurrentSession;

public class ScriptingPermissionManager implements IPermissionManager {

	public <T, C> void assertPermission(XPermission<T, C> permission, T sender, C context) throws PermissionException {
		if(permission == QScriptManager.cCanManageScripts) {
			if( QModelDocumentApplication.cFactory.getInstance().getEdition() == QModelDocumentApplication.Edition.Academic ) {
				throw new PermissionException("Scripting not allowed with academic edition");
			}
			// Assumes the sender of this permission is a QInternalScriptManager; a sender of any
			// other type fails with a ClassCastException.
			CurrentSession.assertGrant(ScriptingGrants.cScripts.create(((QInternalScriptManager)sender).getModelDocument().getModel()));
		}
	}

}
