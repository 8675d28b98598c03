/*
 * Keeps the auto-update-on-exit flag in memory, loaded from the user preferences on construction
 * and by rollBack, and written back only by commit; setAutoUpdateOnExit changes the in-memory
 * value alone.
 */
package com.dornelix.update.core.internal;

import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.update.core.api.XUpdatePreferences;

import java.util.prefs.Preferences;

/**
 * @see XUpdatePreferences
 */
public class UpdatePreferences implements XUpdatePreferences {

	public static final String cAutoUpdateOnExitKey = "isAutoUpdateOnExit";

	private boolean autoUpdateOnExit;

	public UpdatePreferences() {
		rollBack();
	}

	/**
	 * Roll back to the last persisted state of the preferences.
	 */
	public void rollBack() {
		// Reads false when the key was never stored.
		autoUpdateOnExit = SubxPreferences.instance().getUserPreferences().getBoolean(cAutoUpdateOnExitKey, false);
	}

	public void commit() {
		Preferences p = SubxPreferences.instance().getUserPreferences();
		p.putBoolean(cAutoUpdateOnExitKey, autoUpdateOnExit);
	}

	@Override
	public boolean isAutoUpdateOnExit() {
		return autoUpdateOnExit;
	}

	@Override
	public void setAutoUpdateOnExit(boolean b) {
		autoUpdateOnExit = b;
	}
	
}
