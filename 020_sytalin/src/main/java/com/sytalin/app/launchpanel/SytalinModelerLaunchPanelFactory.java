package com.sytalin.app.launchpanel;

import com.sytalin.ui.iapi.QInternalLaunchController;
import com.sytalin.ui.iapi.QLaunchPanel;

/**
 * Each call to create returns a new LaunchPanel; no instance is cached.
 */
@SuppressWarnings("unused") public class SytalinModelerLaunchPanelFactory implements QInternalLaunchController.LaunchPanelFactory
{
    public QLaunchPanel create() {
        return new LaunchPanel();
    }
}
