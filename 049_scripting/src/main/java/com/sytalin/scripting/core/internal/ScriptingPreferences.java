/*
 * Keeps two integer timeouts for scripting in a preferences group named "Scripting". The store is
 * the user preferences unless another IPreferences is given. readPreferences loads both values
 * into fields, with defaults when a key is missing. writePreferences stores them back under the
 * same keys. The two setters bound their input differently, and getKeys describes both keys as
 * INT.
 */
package com.sytalin.scripting.core.internal;

import com.sytalin.scripting.core.api.QScriptingPreferences;
import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;

import java.util.ArrayList;
import java.util.List;

public class ScriptingPreferences extends AbstractPreferencesGroup implements QScriptingPreferences {
	private static final String sScriptTimeoutKey = "ScriptTimeout";
	private static final String sFunctionScriptTimeoutKey = "FunctionScriptTimeout";

	public ScriptingPreferences() {
		this(PreferencesProvider.instance().getUserPreferences());
	}

	public ScriptingPreferences(IPreferences prefs) {
		super("Scripting", prefs);
	}

	private int timeout;
	private int functionTimeout;

	@Override
	protected void readPreferences() {
		// Missing keys give defaults of 60 for the script timeout and 5 for the function timeout.
		timeout = prefs.getInt(sScriptTimeoutKey, 60);
		functionTimeout = prefs.getInt(sFunctionScriptTimeoutKey, 5);
	}

	@Override
	protected void writePreferences() {
		prefs.putInt(sScriptTimeoutKey, timeout);
		prefs.putInt(sFunctionScriptTimeoutKey, functionTimeout);
	}

	@Override
	public int getScriptTimeout() {
		return timeout;
	}

	@Override
	public void setScriptTimeout(int timeout) {
		// A value of zero or below is ignored rather than stored: setScriptTimeout(0) keeps the
		// previous value.
		if (timeout > 0)
			this.timeout = timeout;
	}

	@Override
	public int getFunctionScriptTimeout() {
		return this.functionTimeout;
	}

	@Override
	public void setFunctionScriptTimeout(int timeout) {
		// Negative input is clamped to zero, so setFunctionScriptTimeout(-3) stores 0, while 0 and
		// positive values are kept as given.
		this.functionTimeout = Math.max(0, timeout);
	}

	/**
	 * Returns a list of all the preference keys that can be used.
	 * 
	 * @return The list of preference keys.
	 */

	@Override
	public List<PreferenceKey> getKeys() {
		// A new list is built on each call; only the function timeout key carries a description.
		List<PreferenceKey> list = new ArrayList<PreferenceKey>();
		list.add(new PreferenceKey(sScriptTimeoutKey, PreferenceKey.ValueType.INT));
		list.add(new PreferenceKey(sFunctionScriptTimeoutKey, PreferenceKey.ValueType.INT,
				Messages.getString("ScriptingPreferences.FunctionTimeoutDescription")));
		return list;
	}
}
