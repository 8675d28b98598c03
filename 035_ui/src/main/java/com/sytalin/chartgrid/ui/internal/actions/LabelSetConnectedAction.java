/*
 * Inspector action with a Boolean value that reads and writes the connected state of labels, found
 * in the action context through IHasConnectedLabels. Without that interface, reads give false and
 * writes do nothing.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IHasConnectedLabels;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class LabelSetConnectedAction extends AbstractContextInspectorAction<Boolean> {

    @Override
    public void setValue(IActionContext context, Boolean value) {
        IHasConnectedLabels hasConnectedLabels = context.getInterface(IHasConnectedLabels.class);
        if (hasConnectedLabels != null) {
            // The value must be non-null, since it is unboxed here.
            hasConnectedLabels.setConnected(value.booleanValue());
        }
    }

    @Override
    public Boolean getValue(IActionContext context) {
        IHasConnectedLabels hasConnectedLabels = context.getInterface(IHasConnectedLabels.class);
        if (hasConnectedLabels != null) {
            return Boolean.valueOf(hasConnectedLabels.isConnected());
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        IHasConnectedLabels hasConnectedLabels = context.getInterface(IHasConnectedLabels.class);

        // Enabled only if the labels allow changing the state and the current chart selection is a
        // label selection; the selection is looked up only after the first test passes.
        if (hasConnectedLabels != null && hasConnectedLabels.canSetConnected()) {
            QChartSelection chartSelection = context.getInterface(QChartSelection.class);

            if (chartSelection != null && chartSelection.getType() == QChartSelection.SelectionType.cLabelSelection) {
                return true;
            }
        }

        return false;
    }

}
