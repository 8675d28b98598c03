/*
 * Toggle action for the auto-refresh setting of the matrix behind the current projected view. It
 * is enabled only when the aggregator is licensed and a matrix can be found. Reading the value
 * takes the matrix property. Writing goes through the aggregation matrix when the matrix offers
 * that interface; otherwise it sets the property directly.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.sytalin.aggregation.core.api.matrix.QAggregationMatrix;
import com.sytalin.aggregation.core.iapi.AggregatorLicensee;
import com.sytalin.core.iapi.view.QInternalProjectedView;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Action supports toggling on/off auto-refresh of aggregation projection.
 */
public class AutoRefreshAction extends AbstractContextInspectorAction<Boolean> {

    //-----------------------------------------------------------------------------------------
    //                                      Protected Methods 
    //-----------------------------------------------------------------------------------------

    /**
     * @see AbstractContextInspectorAction#isEnabled(IActionContext)
     */
    protected boolean isEnabled(IActionContext context) {
        // Both conditions are needed: a licensed product with no projected view, or a view without
        // a licence, leaves the action disabled.
        if (getMatrix(context) != null && 
                AggregatorLicensee.isLicensed() ) {
            return true;
        }
        return false;
    }

    /**
     * @see AbstractContextInspectorAction#getValue(IActionContext)
     */
    public Boolean getValue(IActionContext context) {
        QInternalMatrix matrix = getMatrix(context);
        if (matrix != null) {
            Boolean b = matrix.get(QAggregationMatrix.cAutoRefreshProperty);
            // A matrix on which the property has never been set reads as auto-refresh on; with no
            // matrix at all, the value is false.
            return (b != null) ? b : true;
        }
        return false;
    }

    /**
     * @see AbstractContextInspectorAction#setValue(IActionContext, Object)
     */
    public void setValue(IActionContext context, Boolean value) {
        QInternalMatrix matrix = getMatrix(context);
        QAggregationMatrix amatrix = matrix.getInterface(QAggregationMatrix.class);
        // Aggregation matrices apply the flag through setAutoUpdate; any other matrix only stores
        // it in the property that getValue reads.
        if (amatrix != null) {
            amatrix.setAutoUpdate(value);
        }
        else {
            matrix.set(QAggregationMatrix.cAutoRefreshProperty, value);
        }
    }

    //-----------------------------------------------------------------------------------------
    //                                        Private Methods 
    //-----------------------------------------------------------------------------------------

    private QInternalMatrix getMatrix(IActionContext context) {
        // The action is disabled when the context has no internal projected view, because this
        // then returns null.
        QInternalProjectedView view = context.getInterface(QInternalProjectedView.class);
        if (view != null) {
            return view.getMatrix();
        }
        return null;
    }
}
