/*
 * Action that refreshes the cached aggregated data source found in the action context. Enablement
 * and execution use the same context lookup, so the action is available exactly when the context
 * offers such a source. The refresh runs outside a transaction.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.ICachedAggregatedDataSource;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DeepRefreshAction extends AbstractContextAction {
    
    //-----------------------------------------------------------------------------------------
    //                                            Public Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#runInTransaction()
     */
    public boolean runInTransaction() {
        // Returns false so the base class does not wrap the refresh in a transaction.
        return false;
    }
    
    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        ICachedAggregatedDataSource source = getDataSource(context);
        if (source != null) {
            // The source is read from the context again at run time; when it is absent, nothing
            // happens and no error is raised.
            source.refresh();
        }
    }
    
    //-----------------------------------------------------------------------------------------
    //                                            Protected Methods
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        ICachedAggregatedDataSource source = getDataSource(context);
        // Unlike the refresh-all action, there is no canModify check here, so any cached source in
        // the context enables the action.
        if (source != null) {
            return true;
        }
        return false;
    }
    
    //-----------------------------------------------------------------------------------------
    //                                            Private Methods
    //-----------------------------------------------------------------------------------------
    
    private ICachedAggregatedDataSource getDataSource(IActionContext context) {
        // Returns null when the context holds no cached aggregated data source.
        return context.getInterface(ICachedAggregatedDataSource.class);
    }
}
