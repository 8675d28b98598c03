package com.sytalin.ui.api.view;

import com.dornelix.general.ui.api.actions.context.IActionContextChild;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

/**
 * A tab that hosts at most one view UI, returned by getView, which may be null. Besides the title,
 * icon and visibility of QViewUIContext, it carries window-style state: selection, bringing to
 * front, maximize and minimize. Maximizing can be vetoed and then throws PropertyVetoException.
 * Check isMaximizable or canMinimize before changing those states.
 */
public interface QTabView
extends IActionContextChild, IViewUI.QViewUIContext {
    /**
     * Returns the inner component.
     * 
     * @return the component
     */
    public JComponent getComponent_2();
    
    /**
     * @return the view, if any.
     */
    public IViewUI getView();
    
    /**
     * @return true if the view is visible; false if it isn't.
     */
    @Override
    public boolean isVisible();

    /**
     * Makes a view visible or invisible.  Usually called when a
     * view becomes active or inactive.
     *
     * @param visible true if the window is to be visible, false otherwise. 
     */
    @Override
    public void setVisible(boolean visible);
    
    /**
     * @return true it the view is maximized
     */
    public boolean isMaximized();
    
    /**
     * @return whether or not the view can be maximized.
     */
    public boolean isMaximizable();
    
    
    /**
     * Sets the maximize state for the view.
     * 
     * @param max true for maximized, false to unmaximize.
     * @throws PropertyVetoException 
     */
    public void setMaximized(boolean max) throws PropertyVetoException;

    /**
     * @return true if the view is selected.
     */
    public boolean isSelected();
    
    /**
     * Moves the view to the front.
     */
    public void moveToFront();
    
    /**
     * Selects or deselects the view.
     * 
     * @param selected true to select, false to deselect.
     */
    public void setSelected(boolean selected);

    /**
     * @return true if the view can be minimized
     */
    public boolean canMinimize();
    
    /**
     * @return true if the view is minimized.
     */
    public boolean isMinimized();
    
    /**
     * Sets the minimize state for the view.
     * 
     * @param minimized
     */
    public void setMinimized(boolean minimized);
    
    /**
     * Scrolls the view to make it visible.
     */
    public void ensureVisible();

    /**
     * Sets the minimum allowable size for the view.
     * 
     * @param width the diminsion.
     */
    public void setMinimumSize(Dimension width);
}
