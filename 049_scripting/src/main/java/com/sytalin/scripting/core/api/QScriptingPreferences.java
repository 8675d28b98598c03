package com.sytalin.scripting.core.api;

import com.sytalin.scripting.core.internal.ScriptingPreferences;
import com.dornelix.general.core.api.preferences.IPreferencesGroup;

public interface QScriptingPreferences extends IPreferencesGroup {
	
	static QScriptingPreferences getPreferences() {
		// A new ScriptingPreferences object is created on every call, so callers should not
		// compare instances or expect one shared object back.
		return new ScriptingPreferences();
	}

	/**
	 * Get the amount of time (in seconds) a script is allowed to run
	 * before it times out
	 */
	int getScriptTimeout();

	/**
	 * Update the amount of time (in seconds) the script is allowed to run before
	 * it times out.  A negative or zero amount indicates there is no timeout
	 */
	void setScriptTimeout(int timeoutSeconds);

	/**
	 * Get the amount of time (in seconds) a function script is allowed to run
	 * before it times out
	 */
	int getFunctionScriptTimeout();

	/**
	 * Update the amount of time (in seconds) the function script is allowed to run before
	 * it times out.  A negative or zero amount indicates there is no timeout
	 */
	void setFunctionScriptTimeout(int timeoutSeconds);

	
}
