/*
 * On start, runs the base start first and then registers the file preferences group with the
 * shared preferences registry; the plugin reports a fixed id.
 */
package com.dornelix.document.ui.internal;

import com.dornelix.document.ui.iapi.file.FilePreferences;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.preferences.PreferencesRegistry;

public class Plugin extends IPlugin.Adapter {

	public void start() throws Exception {
		super.start();
		PreferencesRegistry.instance().registerPreferencesGroup(FilePreferences.class);
	}

	public String getId() {
		return "com.dornelix.document.ui"; //$NON-NLS-1$
	}
}
