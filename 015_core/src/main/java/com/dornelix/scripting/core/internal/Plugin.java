/*
 * Plugin entry point that registers ScriptingPreferences with the global preferences registry on
 * start under the id com.dornelix.scripting.core; stop does nothing.
 */
package com.dornelix.scripting.core.internal;

import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.api.preferences.PreferencesRegistry;

public class Plugin implements IPlugin {

  @Override
  public void start() throws Exception {
    PreferencesRegistry.instance().registerPreferencesGroup(ScriptingPreferences.class);
  }

  @Override
  public void stop() throws Exception {
  }

  @Override
  public String getId() {
    return "com.dornelix.scripting.core";
  }

}
