package com.sytalin.scripting.ui.internal;

import com.sytalin.ui.api.QApplicationUI;
import com.dornelix.framework.IPlugin;

/**
 * Activator class for this plugin. Designates a public class that implements
 * IPlugin as the plugin's initialization point.
 *
 */
public class Activator extends IPlugin.Adapter {

    /**
     * Set by the constructor. Null until the plugin framework creates the Activator.
     */
    private static Activator sInstance;

    /**
     * @return singleton instance of this plugin
     */
    public static Activator getInstance() {
        return sInstance;
    }

    /**
     * Constructor.
     */
    public Activator() {
        sInstance = this;
    }

    /**
     * 
     * @see com.dornelix.framework.IPlugin.Adapter#start()
     */
    @Override
    public void start() throws Exception {
        super.start();
        // Creates the scripts menu manager when the plugin starts.
        ScriptsMenuManager.instance();
        // Linked libraries are brought in step with their URLs as each model opens.
        QApplicationUI.cInstance.addListener(new LinkedLibraryLoadListener());
    }

    /**
     * @return the plugin's unique id
     */
    public String getId() {
        // Also used as the key under which script library files are stored in the user
        // configuration.
        return "com.sytalin.scripting.ui"; //$NON-NLS-1$
    }
}
