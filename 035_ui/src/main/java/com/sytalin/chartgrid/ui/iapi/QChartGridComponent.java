package com.sytalin.chartgrid.ui.iapi;

import com.sytalin.core.api.grid.QPartialProjection;
import com.sytalin.ui.iapi.axis.QHasAxisComponents;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

import javax.swing.JComponent;

/** 
 * Internal interface implemented by chart grid UI components.
 */
public interface QChartGridComponent extends IActionContextChild, QMatrixGridContainer<QPartialProjection>, QHasAxisComponents
{
    /**
     * Returns the swing component for this chart.
     * 
     * @return the component for this chart.
     */
    public JComponent getComponent();

    /**
     * Set the context parent.
     * @param parent the parent context.
     */
    public void setContextParent(IActionContextParent parent);
    
    /**
     * Listener interface for {@link QChartGridComponent} objects.
     */
    static interface Listener extends IListener
    {
        /** 
         * Called when the contained chart is modified.
         * 
         * @param source - the chart source that triggers the notification
         */
        public void chartChanged(QChartGridComponent source);
        
        /** 
         * Called when the contained chart is re-rendered.
         * 
         * @param source - the chart source that triggers the notification
         */
        public void chartRepainted(QChartGridComponent source);
    }
    
    /**
     * No-op base for listeners: a subclass overrides only the callbacks it needs, and any callback
     * it leaves alone does nothing. As an interface member it is implicitly public and static, so
     * it can be used outside this package even though it has no modifier.
     */
    static class ListenerAdapter implements Listener
    {
        /** Empty implementation. */
        @Override
        public void chartChanged(QChartGridComponent source)
        { }
        
        /** Empty implementation. */
        @Override
        public void chartRepainted(QChartGridComponent source)
        { }
    }
}
