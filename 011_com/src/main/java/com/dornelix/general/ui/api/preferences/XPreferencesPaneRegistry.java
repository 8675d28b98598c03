/*
 * Registers and unregisters preferences panes by id, each placed under a path to its root, through
 * one shared INSTANCE.
 */
package com.dornelix.general.ui.api.preferences;

import com.dornelix.general.ui.iapi.preferences.PreferencesPaneRegistry;

public interface XPreferencesPaneRegistry {
	
	public static XPreferencesPaneRegistry INSTANCE = PreferencesPaneRegistry.getInstance();
	
    public void registerPane(String id, IPreferencesPane pane, String pathToRoot);	
	public boolean unregisterPane(String id);
	
}
