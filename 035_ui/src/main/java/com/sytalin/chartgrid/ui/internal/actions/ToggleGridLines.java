/*
 * Inspector action with a Boolean value that shows and sets grid lines for the first axis of an
 * axis selection. getValue reports whether that axis shows grid lines. setValue compares that
 * state with the requested value and calls toggleLines only when they differ, so a toggle is never
 * run to reach a state already shown. Both helpers read the chart type from the chart grid
 * selection and branch on 2D and 3D types.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QHas3DAxisProperties;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chartgrid.ui.internal.ChartGridSelection;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ToggleGridLines extends AbstractContextInspectorAction<Boolean>{

    @Override
    protected boolean isEnabled(IActionContext context) {
        QAxisSelection axisSelection = context.getInterface(QAxisSelection.class);

        // Unlike FormatGridLines, enabling does not require grid lines to be shown; any axis
        // selection without a selected title qualifies.
        if (axisSelection != null && !axisSelection.isSelectAxisTitle())
            return true;
        else return false;
    }

    @Override
    public Boolean getValue(IActionContext context) {
        QAxisSelection axisSelection = context.getInterface(QAxisSelection.class);

        if (axisSelection != null) {
            // Only the first axis returned by the iterator is read.
            return axisIsShowingGridLines(context, axisSelection.getIterator().next());
        }
        else return false;
    }

    /**
     * Sets the grid state of the first selected axis to the given value. Does nothing without an
     * axis selection.
     */
    @Override
    public void setValue(IActionContext context, Boolean value) {
        QAxisSelection axisSelection = context.getInterface(QAxisSelection.class);

        if (axisSelection != null) {
            AxisIdentifier axisId = axisSelection.getIterator().next();
            // Boxing the helper's result lets equals compare it with the requested Boolean; for
            // example, shown true and requested false differ, so toggleLines runs.
            if (!Boolean.valueOf(axisIsShowingGridLines(context, axisId)).equals(value)) {
                toggleLines(context, axisId);
            }
        }
    }

    /**
     * Same rule as the enable check in FormatGridLines: on 3D charts the axis counts as showing
     * grid lines if either the primary or the secondary grid is on, and a MultipleValueException
     * reads as false.
     */
    private boolean axisIsShowingGridLines(IActionContext context, AxisIdentifier axisId) {
        ChartGridSelection chartSelection = context.getInterface(ChartGridSelection.class);
        IChartType chartType = chartSelection.getTarget().getChart().getChartType();

        IAxisFormat axis = chartType.getAxisFormat(axisId);
        if (chartType instanceof I2dChartType) {
            return axis.isShowPrimaryGrid();
        }
        else if (chartType instanceof I3dChartType) {
            QHas3DAxisProperties has3DAxisProperties = axis.getInterface(QHas3DAxisProperties.class);
            try {
                if (has3DAxisProperties.isShowPrimaryGrid()) return has3DAxisProperties.isShowPrimaryGrid();
                else if (has3DAxisProperties.isShowSecondaryGrid()) return has3DAxisProperties.isShowSecondaryGrid();
                else return false;
            } catch (MultipleValueException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Flips the grid state for the axis, skipping any flag that its format reports cannot be set.
     */
    private void toggleLines(IActionContext context, AxisIdentifier axisId) {
        ChartGridSelection chartSelection = context.getInterface(ChartGridSelection.class);
        IChartType chartType = chartSelection.getTarget().getChart().getChartType();

        IAxisFormat axis = chartType.getAxisFormat(axisId);
        // 2D: only the primary grid is flipped, and only if the format allows setting it.
        if (chartType instanceof I2dChartType) {
            if (axis.canSetShowPrimaryGrid()) {
                axis.setShowPrimaryGrid(!axis.isShowPrimaryGrid());
            }
        }
        else if (chartType instanceof I3dChartType) {
            // 3D: primary and secondary are both set to the opposite of the shown state. For example,
            // primary on and secondary off becomes primary off and secondary off.
            QHas3DAxisProperties has3DAxisProperties = axis.getInterface(QHas3DAxisProperties.class);
            try {
                // show is true only when neither grid is on; for example, with both grids off,
                // both become on.
                boolean show = !(has3DAxisProperties.isShowPrimaryGrid() || has3DAxisProperties.isShowSecondaryGrid());
                if (has3DAxisProperties.canSetShowPrimaryGrid()) {
                    has3DAxisProperties.setShowPrimaryGrid(show);
                }
                if (has3DAxisProperties.canSetShowSecondaryGrid()) {
                    has3DAxisProperties.setShowSecondaryGrid(show);
                }
            } catch (MultipleValueException e) {
                // A mixed value is met before any grid is set, so nothing is changed.
                e.printStackTrace();
            }
        }
    }
}
