/*
 * Registers the plugin under a fixed identifier and defines a search scope whose label comes from
 * the message bundle.
 */
package com.sytalin.presentation.core.internal;

import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.find.IFindContext;

public class Plugin extends IPlugin.Adapter {
    public static final String PLUGIN_ID  = "com.sytalin.presentation.core";
    /**
     * The scope label is looked up once, when the class is initialised.
     */
    public static final IFindContext.Scope  CANVAS_SCOPE = new IFindContext.Scope(Messages.getString("Plugin_CanvasScope"), true);
    @Override
    public String getId () {
        return PLUGIN_ID;
    }
}
