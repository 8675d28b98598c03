package com.dornelix.scripting.core.api;

import com.dornelix.general.core.api.plugin.IPluginReferencable;

/**
 * Marker interface. All scripting categories should be registered against this interface.
 */
public interface IScriptingCategory extends IPluginReferencable {
}
