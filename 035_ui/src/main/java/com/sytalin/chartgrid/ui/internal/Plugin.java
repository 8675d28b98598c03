/*
 * Plugin start hook that initialises the image set and registers a "chart" image renderer source;
 * getId returns the plugin identifier.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.core.iapi.dhtml.DHTMLWriterRegistry;
import com.dornelix.framework.IPlugin;

public class Plugin extends IPlugin.Adapter {

    @Override
    public void start() throws Exception {
        // Superclass startup runs before any registration.
        super.start();

        Images.instance();

        DHTMLWriterRegistry.instance().registerImageRendererSource("chart", new ChartRendererSource());
    }

    public String getId() {
        return "com.sytalin.chartgrid.ui";
    }

}
