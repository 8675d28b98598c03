package com.sytalin.app.launchpanel;

import com.sytalin.ui.iapi.QInternalLaunchController;
import com.sytalin.ui.iapi.QLaunchPanel;

import java.awt.Rectangle;

/**
 * Each call to create returns a new LaunchPanel; no instance is cached.
 */
@SuppressWarnings("unused") public class SytalinModelerLaunchPanelFactory implements QInternalLaunchController.LaunchPanelFactory
{
    /** The panel lays itself out; the start bounds and flags of the animation are not needed */
    public QLaunchPanel create(Rectangle startBounds, boolean startup, boolean forceRecentFilesSize) {
        return new LaunchPanel();
    }
}
