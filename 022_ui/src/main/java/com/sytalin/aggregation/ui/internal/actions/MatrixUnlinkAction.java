/*
 * Action that unlinks the aggregation matrix behind the current projected view. Enablement and
 * execution share one lookup, which adapts the view's matrix to the aggregation interface.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.core.api.view.QProjectedView;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class MatrixUnlinkAction extends AbstractContextAction {
    
    //-----------------------------------------------------------------------------------------
    //                                        Public Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#performAction(IActionContext, XActionEvent)
     */
    public void performAction(IActionContext context, XActionEvent event) {
        QAggregationMatrix matrix = getTarget(context);
        // Expects a matrix to be present; the action is enabled only when getTarget returns one.
        matrix.unlink();
    }
    
    //-----------------------------------------------------------------------------------------
    //                                        Protected Methods 
    //-----------------------------------------------------------------------------------------
    
    /**
     * @see AbstractContextAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        QAggregationMatrix matrix = getTarget(context);
        // All three conditions must hold: the matrix must exist, it must have a data source, and
        // it must report that its aggregation can be modified.
        if (matrix != null && matrix.getDataSource() != null && matrix.canModifyAggregation()) {
            return true;
        }
        return false;
    }
    
    //-----------------------------------------------------------------------------------------
    //                                        Private Methods 
    //-----------------------------------------------------------------------------------------
    
    private QAggregationMatrix getTarget(IActionContext context) {
        QProjectedView view = context.getInterface(QProjectedView.class);
        if (view != null) {
            // Returns null when the view's matrix lacks the aggregation interface; the method
            // below also returns null when there is no projected view.
            return AdaptableUtilities.getInterface(
                    view.getProjection().getMatrix(), QAggregationMatrix.class);
        }
        return null;
    }
}
