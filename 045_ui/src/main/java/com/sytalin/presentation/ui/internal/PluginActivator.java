/*
 * Activates the presentation UI plugin under a fixed id and loads its images when the plugin
 * starts.
 */
package com.sytalin.presentation.ui.internal;

import com.dornelix.framework.IPlugin;

public class PluginActivator extends IPlugin.Adapter {

    @Override
    public void start() throws Exception {
        super.start();
        // Calling a static method initializes the Images class, which loads the cached
        // presentation icon.
        Images.instance();
    }

    public String getId() {
        return "com.sytalin.presentation.ui";
    }
}
