package com.dornelix.canvas.ui.api;

import java.awt.Component;

/**
 * This interface is a specialized form of XCanvasObjectUI for controlling 
 * embedded AWT components in a canvas.
 */
public interface XComponentWrapperUI extends XCanvasObjectUI
{
    /**
     * The embedded AWT component hosted by this canvas object view.
     */
    public Component getComponent();
}
