package com.sytalin.ui.iapi;

import javax.swing.JComponent;

/**
 * Extended this in order to handle the loading of additional panels onto the
 * LaunchPanel
 *
 */
public interface QLaunchPanel {

    /**
     * @return this panel as a JComponent
     */
    public default JComponent getComponent() {
        // Assumes the implementor is itself a JComponent; otherwise this cast throws
        // ClassCastException, so such implementors must override.
        return (JComponent) this;
    }

    /**
     * Updates the state to handle the presence or absence of an active window or a
     * change in focus.
     * 
     * @param focus A boolean indicating if an application window is focused or not
     */
    public default void updateActiveWindow(boolean focus) {

    }
}
