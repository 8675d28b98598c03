package com.sytalin.ui.api.view;

import javax.swing.JComponent;

/**
 * <code>IProvidesViewerComponent</code> for view ui components
 * that provide specialized components for viewer display mode.
 * 
 */
public interface IProvidesViewerComponent {
    /**
     * Each component obtained here is handed back through the matching release method when it is
     * no longer shown.
     */
    public JComponent getViewerComponent(boolean onlyShowViewerComponent, boolean useGoogleDocsMode);
    public void releaseViewerComponent(JComponent c);
    public JComponent getViewerPrintComponent();
    public void releaseViewerPrintComponent(JComponent c);
}
