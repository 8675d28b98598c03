/*
 * Exposes per-model scripting credentials: a static lookup returns the manager for a model, which
 * finds credentials by role and reads or replaces the whole role-to-credentials map.
 */
package com.sytalin.scripting.core.api;

import com.sytalin.engine.api.QModel;
import com.sytalin.scripting.core.internal.security.ScriptingCredentialsManager;

import java.util.Map;

public interface QScriptingCredentialsManager {

	/**
	 * Get the scripting credentials manager associated with the given model.
	 */
	static QScriptingCredentialsManager getCredentialsManager(QModel model) {
		return ScriptingCredentialsManager.getInstance(model);
	}

	Credentials getCredentials(String role);
	
	void setCredentialEntries(Map<String, Credentials> entries);
	
	Map<String,Credentials> getCredentialEntries();

}
