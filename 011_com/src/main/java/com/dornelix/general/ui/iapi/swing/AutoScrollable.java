/*
 * Contract for a component that reacts to auto-scroll mouse events and exposes its Swing
 * component.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public interface AutoScrollable {
    public void processAutoScroll(MouseEvent event);

    public JComponent getComponent();
}
