/*
 * Passes exe4j's startup notifications on to the application. register wraps the application in a
 * listener and hands it to the exe4j controller, and each startupPerformed call logs its argument
 * at info level and forwards it to application.startupPerformed.
 */
package com.sytalin.ui.internal;

import com.exe4j.Controller;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;

/**
 * Registers a listener with exe4j that passes startup notifications on to the application.
 */
public class Exe4JStartupListener implements Controller.StartupListener {

    public static void register(Application application) {
        Controller.registerStartupListener(new Exe4JStartupListener(application));
    }
 
    Application application;
    
    private Exe4JStartupListener(Application application) {
        this.application = application;
    }

    @SuppressWarnings("nls")
    public void startupPerformed(String argument) {

        Logger logger = Logger.getLogger(Exe4JStartupListener.class.getName());
        logger.log(Level.cInfo, "Startup performed with argument: {0}", argument);

        application.startupPerformed(argument);
    }
}
