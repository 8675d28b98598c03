package com.sytalin.ui.api.view;

import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.iapi.viewui.SplitView;

/**
 * <code>QSplitViewUI</code> for view uis that are split views.
 * 
 */
public interface QSplitViewUI
extends IViewUI, IActionContextParent {
    /**
     * @return the relative position of the divider, between 0.0 and 1.0.
     */
    public double getSplitterPosition();
    
    /**
     * Sets the relative position of the divider.
     * 
     * @param position between 0.0 and 1.0.
     */
    public void setSplitterPosition(double position);
    
    /**
     * @return the set of states used to restore the tool panes.
     */
    public SplitView.State getState();
    
    /**
     * Sets the set of states used to restore the tool panes.
     * 
     * @param state
     */
    public void setState(SplitView.State state);
}
