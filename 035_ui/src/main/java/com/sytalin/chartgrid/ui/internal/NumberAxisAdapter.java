/*
 * Exposes axis property protocols for a chart grid selection by wrapping the property objects of
 * the chart selection it holds. Both adapt and getAllInterfaces ask the selection's target,
 * through getInterface, whether it supports each protocol, and only then build or report the
 * matching adapter. Most adapter methods forward straight to the target's property object. The
 * exceptions are the getters of auto-scaled values (maximum, minimum, number spacing, origin, grid
 * spacing and tick spacing): while the target reports such a value as default, they read the
 * computed value from the grid's layout info at the selection's top-left row and column. Those
 * getters throw MultipleValueException when data item categories could give different bounds per
 * range, or when the selected axes disagree. The matching set…Default(false) methods copy that
 * computed value into the target before clearing the flag.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.axis.QHas2DAxisProperties;
import com.sytalin.chart.core.api.axis.QHasNumberAxisProperties;
import com.sytalin.chart.core.api.axis.QHasValueAxisProperties;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.render.api.AxisSpacing;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.adaptable.IAdapter;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * Adapts <code>ChartGridSelection</code> objects to <code>QHasNumberAxisProperties</code>,
 * <code>QHasValueAxisProperties</code> and <code>QHas2DAxisProperties</code>.
 * <p>Selections of chart axes are <code>QChartSelection</code> objects wrapped as
 * <code>ChartGridSelection</code> objects.  Protocols of the selected <code>QChartSelection</code>
 * target are in turn available by adaptation.
 * @see QHasNumberAxisProperties
 * @see QHasValueAxisProperties
 * @see QHas2DAxisProperties
 */
public class NumberAxisAdapter implements IAdapter {

    /**
     * Looks for selection adapter to
     * <code>com.sytalin.chart.core.api.axis.QHasNumberAxisProperties</code>,
     * <code>com.sytalin.chart.core.api.axis.QHasValueAxisProperties</code> or
     * <code>com.sytalin.chart.core.api.axis.QHas2DAxisProperties</code> from
     * <code>ChartGridSelection</code>.
     *
     * Conforms to com.dornelix.general.core.api.adaptable.IAdapter
     */
    public <T> T adapt(Object adaptable, Class<T> interfaze) {
        // Anything that is not a ChartGridSelection falls through to null. So does a request for
        // any interface other than the three handled here.
        if (adaptable instanceof ChartGridSelection) {
            // The unwrapped chart selection decides support. Each branch below asks it for the
            // same protocol and builds an adapter only on a non-null answer, which keeps adapt
            // consistent with getAllInterfaces.
            QChartSelection target = ((ChartGridSelection) adaptable)
                    .getTarget();
            // Interfaces are matched by identity. A request for a super- or subinterface of these
            // protocols therefore reaches the final null.
            if (interfaze == QHasNumberAxisProperties.class) {
                if (target.getInterface(QHasNumberAxisProperties.class) != null) {
                    // The cast is to the requested class object. NumberAxisSelectionAdapter
                    // implements QHasNumberAxisProperties, so the cast cannot fail.
                    return interfaze.cast(new NumberAxisSelectionAdapter(
                            (ChartGridSelection) adaptable));
                }
            } else if (interfaze == QHasValueAxisProperties.class) {
                // Only QHasValueAxisProperties is checked here. The adapter built below also looks
                // up QHasNumberAxisProperties on the target in its superclass constructor.
                if (target.getInterface(QHasValueAxisProperties.class) != null) {
                    return interfaze.cast(new ValueAxisSelectionAdapter(
                            (ChartGridSelection) adaptable));
                }
            } else if (interfaze == QHas2DAxisProperties.class) {
                if (target.getInterface(QHas2DAxisProperties.class) != null) {
                    // Axis2DSelectionAdapter extends only the common base, so it carries no number
                    // or value axis behaviour.
                    return interfaze.cast(new Axis2DSelectionAdapter(
                            (ChartGridSelection) adaptable));
                }
            }
        }
        // Null tells the caller that this adapter cannot supply the requested interface for this
        // object.
        return null;
    }

    /**
     * Returns interfaces for target that adaptation is supported for
     *
     * Conforms to com.dornelix.general.core.api.adaptable.IAdapter
     */
    public Set<Class<?>> getAllInterfaces(Object target) {
        // A new set is built on each call, so callers may change it. A non-selection target gets
        // an empty set, not null.
        Set<Class<?>> interfaces = CollectionUtilities.createHashSet();
        if (target instanceof ChartGridSelection) {
            // Each protocol is tested on its own rather than in an else chain. A target may
            // therefore report any combination of the three, and adapt will honour each one it
            // reports.
            if (((ChartGridSelection) target).getTarget().getInterface(
                    QHasNumberAxisProperties.class) != null) {
                interfaces.add(QHasNumberAxisProperties.class);
            }
            if (((ChartGridSelection) target).getTarget().getInterface(
                    QHasValueAxisProperties.class) != null) {
                interfaces.add(QHasValueAxisProperties.class);
            }
            if (((ChartGridSelection) target).getTarget().getInterface(
                    QHas2DAxisProperties.class) != null) {
                interfaces.add(QHas2DAxisProperties.class);
            }
        }
        return interfaces;
    }

    /**
     * Abstract class to implement common convenience methods for
     * <code>NumberAxisSelectionAdapter</code>, <code>ValueAxisSelectionAdapter</code>, and
     * <code>Axis2DSelectionAdapter</code>.
     */
    public static abstract class AxisSelectionAdapter {

        /**
         * The wrapped selection. Its target, projectionSelection and grid fields are read by the
         * helpers below, and it is never reassigned after construction.
         */
        protected final ChartGridSelection selection;

        /**
         * Constructs an <code>AxisSelectionAdapter</code> for the given <code>ChartGridSelection</code>.
         *
         * @param selection A <code>ChartGridSelection</code> with a <code>QChartSelection</code> target.
         */
        AxisSelectionAdapter(ChartGridSelection selection) {
            this.selection = selection;
        }

        /**
         * Helper method to get a properly typed selection.
         *
         * @return A <code>QAxisSelection</code> representing the target of the adapted
         * <code>ChartGridSelection</code>.
         */
        protected QAxisSelection getSelection() {
            // Unchecked cast: the getters below assume the target of an axis selection is a
            // QAxisSelection, whose selected objects are AxisIdentifier values.
            return (QAxisSelection) selection.getTarget();
        }

        /**
         * Checks whether any data item category on the row or column axis of the chart grid has more than
         * one item, in which case there would be different default axis bounds for each range.
         * @return  Returns <code>true</code> if multiple axis bounds are possible
         */
        protected boolean hasMultipleAxisBounds() {

            // Only categories flagged as data item categories count. Column-axis categories are
            // collected first and row-axis categories second, into one list.
            final QChartGrid grid = selection.grid.chartGrid;
            final List<QCategory> dataItemCategories = CollectionUtilities
                    .createArrayList();
            for (final QCategory category : grid.getColumnAxis()
                    .getCategories()) {
                if (category.isDataItemCategory()) {
                    dataItemCategories.add(category);
                }
            }
            for (final QCategory category : grid.getRowAxis().getCategories()) {
                if (category.isDataItemCategory()) {
                    dataItemCategories.add(category);
                }
            }
            // An empty list skips the loop and falls through to false.
            if (dataItemCategories.size() > 0) {
                for (final QCategory category : dataItemCategories) {
                    // A single category with two or more items is enough. For example, item counts
                    // 1 and 3 give true, while all counts of 1, or no data item categories at all,
                    // give false.
                    if (category.getItemCount() > 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Helper method to get the row top left row coordinate for a row parent axis.
         *
         * @return Returns the row coordinate for the top, left row
         * of a row parent category, or zero if the selection isn't a row parent object.
         */
        protected int getRow() {
            // A cell range selection yields the row of its start cell directly, whichever axis the
            // range lies on.
            if (selection.projectionSelection instanceof QInternalProjectionCellRange) {
                return ((QInternalProjectionCellRange) selection.projectionSelection)
                        .getStartCell().row;
            }

            if (selection.projectionSelection instanceof QInternalProjectionNodeRange) {
                // For a node range, the row/column axis of the selected node is looked up in the
                // projection. It is then compared by identity with the projection's row axis.
                final QAxisNode<? extends QNode> axisNode = (QAxisNode<? extends QNode>) ((QInternalProjectionNodeRange) selection.projectionSelection)
                        .getTarget();
                final QInternalProjectionRowColumnAxis axis = selection.grid.chartGrid
                        .getProjection().getRowColumnAxis(axisNode.getNode());
                if (axis == selection.grid.chartGrid.getProjection()
                        .getRowAxis()) {
                    // getFirstOffset gives the first row offset the node occupies, which is the
                    // top row of that parent category.
                    return axis.getFirstOffset(axisNode);
                }
            }
            // Any other selection kind, or a node on the column axis, maps to row 0.
            return 0;
        }

        /**
         * Helper method to get the row top left column coordinate for a column parent axis.
         *
         * @return Returns the column coordinate for the top, left column
         * of a column parent category, or zero if the selection isn't a column parent object.
         */
        protected int getColumn() {

            // Mirrors getRow for columns: a cell range yields the column of its start cell.
            if (selection.projectionSelection instanceof QInternalProjectionCellRange) {
                return ((QInternalProjectionCellRange) selection.projectionSelection)
                        .getStartCell().column;
            }

            if (selection.projectionSelection instanceof QInternalProjectionNodeRange) {
                final QAxisNode<? extends QNode> axisNode = (QAxisNode<? extends QNode>) ((QInternalProjectionNodeRange) selection.projectionSelection)
                        .getTarget();
                final QInternalProjectionRowColumnAxis axis = selection.grid.chartGrid
                        .getProjection().getRowColumnAxis(axisNode.getNode());
                // Only a node on the column axis yields an offset here. A row-axis node gives
                // column 0, so its location becomes (row offset, 0).
                if (axis == selection.grid.chartGrid.getProjection()
                        .getColumnAxis()) {
                    return axis.getFirstOffset(axisNode);
                }
            }
            return 0;
        }

        /**
         * Helper method to get the <code>AxisSpacing</code> for the given
         * <code>AxisIdentifier</code>.
         *
         * @param axisId An <code>AxisIdentifier</code> value
         *
         * @return The <code>AxisSpacing</code> for the given <code>AxisIdentifier</code>
         */
        protected AxisSpacing getAxisSpacing(final AxisIdentifier axisId) {
            // Layout info is read at the single grid location given by getRow and getColumn, and
            // the spacing for the requested axis is taken from it. A node selection on one axis is
            // looked up at offset 0 on the other axis.
            return selection.grid.getLocationInfo(getRow(), getColumn())
                    .getAxisInfo(axisId);
        }

    }

    /**
     * <code>QHasNumberAxisProperties</code> implementation of target axis selection.
     * @see QHasNumberAxisProperties
     */
    public static class NumberAxisSelectionAdapter extends AxisSelectionAdapter implements QHasNumberAxisProperties {

        /**
         * Fetched once at construction from the selection's target. Every number-axis call, and
         * the fallback of each getter, goes to this object.
         */
        final QHasNumberAxisProperties target;

        /**
         * <code>NumberAxisSelectionAdapter</code> constructor.  Calls superclass constructor.
         *
         * @param selection <code>ChartGridSelection</code> to be adapted
         *
         * @see AxisSelectionAdapter#AxisSelectionAdapter(ChartGridSelection)
         */
        NumberAxisSelectionAdapter(final ChartGridSelection selection) {
            super(selection);
            // Looked up again here rather than passed in, so the adapter holds the same object
            // adapt tested for non-null.
            target = selection.getTarget()
                    .getInterface(QHasNumberAxisProperties.class);
        }

        /**
         * Tells whether a client can call <code>setMaximum()</code> or not.  Calls the target
         * <code>canSetMaximum()</code> method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean canSetMaximum() {
            return target.canSetMaximum();
        }

        /**
         * Tells whether a client can call <code>setMaximumDefault()</code> or not.  Calls the target
         * <code>canSetMaximumDefault()</code> method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean canSetMaximumDefault() {
            return target.canSetMaximumDefault();
        }

        /**
         * Tells whether a client can call <code>setMinimum()</code> or not.  Calls the target
         * <code>canSetMinimum()</code> method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean canSetMinimum() {
            return target.canSetMinimum();
        }

        /**
         * Tells whether a client can call <code>setMinimumDefault()</code> or not.  Calls the target
         * <code>canSetMinimumDefault()</code> method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean canSetMinimumDefault() {
            return target.canSetMinimumDefault();
        }

        /**
         * Returns maximum value for the associated axis.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         *
         * @return maximum value
         */
        @Override
        public double getMaximum() throws MultipleValueException {
            // The default flag is checked first. An explicit maximum is returned from the target
            // unchanged, and the layout info is not consulted.
            if (isMaximumDefault()) {
                // With several possible bounds per range, no single value can be shown, so the
                // exception carries null instead of a value.
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double maximum = null;
                final QAxisSelection axisSelection = getSelection();
                // Every selected axis is resolved through getAxisSpacing at the same grid
                // location. Only the axis identifier changes between iterations.
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                // Nulls are skipped: the first non-null maximum is kept, and every later non-null
                // one must match it exactly. For example, axes reporting null, 10.0 and 10.0 give
                // 10.0, while 10.0 then 12.0 throws with 10.0.
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (maximum == null) {
                        maximum = info.getMaximum();
                    } else if (info.getMaximum() != null) {
                        if (maximum.doubleValue() != info.getMaximum()
                                .doubleValue()) {
                            throw new MultipleValueException(maximum);
                        }
                    }
                }
                // With no selected axes, or only null maxima, 1.0 is returned.
                return maximum != null ? maximum.doubleValue() : 1.0;
            } else {
                return target.getMaximum();
            }
        }

        /**
         * Returns minimum value for the associated axis.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         *
         * @return minimum value
         */
        @Override
        public double getMinimum() throws MultipleValueException {
            // Same resolution as getMaximum, applied to the minimum of each axis's layout info.
            // Exact double comparison decides a mismatch.
            if (isMinimumDefault()) {
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double minimum = null;
                final QAxisSelection axisSelection = getSelection();
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (minimum == null) {
                        minimum = info.getMinimum();
                    } else if (info.getMinimum() != null) {
                        if (minimum.doubleValue() != info.getMinimum()
                                .doubleValue()) {
                            // On a mismatch the exception carries the first minimum found, not the
                            // conflicting one.
                            throw new MultipleValueException(minimum);
                        }
                    }
                }
                // If no axis reports a minimum, 0.0 is returned, so an empty selection reads as
                // the range 0.0 to 1.0.
                return minimum != null ? minimum.doubleValue() : 0.0;
            } else {
                return target.getMinimum();
            }
        }

        /**
         * Returns <code>true</code> if the axis maximum is default (auto scaled).  Calls the target method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean isMaximumDefault() throws MultipleValueException {
            return target.isMaximumDefault();
        }

        /**
         * Returns <code>true</code> if the axis minimum is default (auto scaled).  Calls the target method.
         *
         * Conforms to com.sytalin.chart.core.api.axis.QHasNumberAxisProperties
         */
        @Override
        public boolean isMinimumDefault() throws MultipleValueException {
            return target.isMinimumDefault();
        }

        @Override
        public void setMaximum(final double maximum) {
            // Forwarded unchanged; no check against the current minimum or against the default
            // flag is made here.
            target.setMaximum(maximum);
        }

        @Override
        public void setMaximumDefault(final boolean defaultMaximum) {
            // Before auto scaling is turned off, the computed maximum is written to the target, so
            // the axis keeps the value it was showing. If getMaximum throws, the catch drops the
            // exception and only the flag changes.
            if (!defaultMaximum) {
                try {
                    target.setMaximum(getMaximum());
                } catch (final MultipleValueException e) {
                }
            }
            // The flag must change after the copy. getMaximum consults isMaximumDefault, so
            // clearing the flag first would make it return the target's stored value instead of
            // the computed one.
            target.setMaximumDefault(defaultMaximum);
        }

        @Override
        public void setMinimum(final double minimum) {
            target.setMinimum(minimum);
        }

        @Override
        public void setMinimumDefault(final boolean defaultMinimum) {
            // Same order as setMaximumDefault: the computed minimum is copied while the default is
            // still on, and an ambiguous minimum leaves only the flag changed.
            if (!defaultMinimum) {
                try {
                    target.setMinimum(getMinimum());
                } catch (final MultipleValueException e) {
                }
            }
            // Turning the default on only sets the flag; the stored minimum is left as it was.
            target.setMinimumDefault(defaultMinimum);
        }

        /**
         * From here on, label, grid-line and listener members forward directly to the target with
         * no layout lookup.
         */
        @Override
        public boolean canSetLabelRotation() {
            return target.canSetLabelRotation();
        }

        @Override
        public boolean canSetShowPrimaryGrid() {
            return target.canSetShowPrimaryGrid();
        }

        @Override
        public int getLabelRotation() throws MultipleValueException {
            // Any MultipleValueException from the target propagates to the caller unchanged.
            return target.getLabelRotation();
        }

        @Override
        public boolean isShowPrimaryGrid() throws MultipleValueException {
            return target.isShowPrimaryGrid();
        }

        @Override
        public void setLabelRotation(final int labelRotation) {
            target.setLabelRotation(labelRotation);
        }

        @Override
        public void setShowPrimaryGrid(final boolean showGridLines) {
            target.setShowPrimaryGrid(showGridLines);
        }

        @Override
        public boolean addListener(final IListener listener) {
            // Listeners are added to and removed from the target's list; this adapter keeps none
            // of its own.
            return target.addListener(listener);
        }

        @Override
        public boolean removeListener(final IListener listener) {
            return target.removeListener(listener);
        }

        @Override
        public int getGridLineThickness() throws MultipleValueException {
            // Grid-line thickness, pattern and colour are read and written on the target only.
            return target.getGridLineThickness();
        }

        @Override
        public boolean canSetGridLineThickness() {
            return target.canSetGridLineThickness();
        }

        @Override
        public void setGridLineThickness(final int thickness) {
            target.setGridLineThickness(thickness);
        }

        @Override
        public XLineStyle.LinePattern getGridLinePattern() throws MultipleValueException {
            return target.getGridLinePattern();
        }

        @Override
        public boolean canSetGridLinePattern() {
            return target.canSetGridLinePattern();
        }

        @Override
        public void setGridLinePattern(final XLineStyle.LinePattern linePattern) {
            target.setGridLinePattern(linePattern);
        }

        @Override
        public Color getGridLineColor() throws MultipleValueException {
            return target.getGridLineColor();
        }

        @Override
        public boolean canSetGridLineColor() {
            return target.canSetGridLineColor();
        }

        @Override
        public void setGridLineColor(final Color color) {
            target.setGridLineColor(color);
        }

    }

    /**
     * <code>QHasValueAxisProperties</code> implementation of target axis selection.
     */
    public static class ValueAxisSelectionAdapter extends NumberAxisSelectionAdapter implements QHasValueAxisProperties {

        /**
         * Looked up separately from the inherited target, so value-axis calls go to the target's
         * QHasValueAxisProperties view. Number-axis calls still go to the inherited field.
         */
        QHasValueAxisProperties vTarget;

        /**
         * <code>ValueAxisSelectionAdapter</code> constructor.  Calls superclass and sets target.
         *
         * @param selection <code>ChartGridSelection</code> to be adapted
         */
        ValueAxisSelectionAdapter(final ChartGridSelection selection) {
            super(selection);
            // Assigned after super returns, so the inherited target is already set when this
            // lookup runs.
            vTarget = selection.getTarget()
                    .getInterface(QHasValueAxisProperties.class);
        }

        @Override
        public boolean canSetLogTickStyle() {
            // The log-scale and capability calls below forward to vTarget without any layout
            // lookup.
            return vTarget.canSetLogTickStyle();
        }

        @Override
        public boolean canSetLogarithmic() {
            return vTarget.canSetLogarithmic();
        }

        @Override
        public boolean canSetNumberSpacing() {
            return vTarget.canSetNumberSpacing();
        }

        @Override
        public boolean canSetNumberSpacingDefault() {
            return vTarget.canSetNumberSpacingDefault();
        }

        @Override
        public boolean canSetOrigin() {
            return vTarget.canSetOrigin();
        }

        @Override
        public boolean canSetOriginDefault() {
            return vTarget.canSetOriginDefault();
        }

        @Override
        public QNumberAxisFormat.LogTickStyle getLogTickStyle() throws MultipleValueException {
            return vTarget.getLogTickStyle();
        }

        @Override
        public double getNumberSpacing() throws MultipleValueException {
            // Same resolution as getMaximum, but reading the number spacing of each axis's layout
            // info. The default check goes through vTarget.
            if (isNumberSpacingDefault()) {
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double spacing = null;
                final QAxisSelection axisSelection = getSelection();
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (spacing == null) {
                        spacing = info.getNumberSpacing();
                    } else if (info.getNumberSpacing() != null) {
                        if (spacing.doubleValue() != info.getNumberSpacing()
                                .doubleValue()) {
                            throw new MultipleValueException(spacing);
                        }
                    }
                }
                // With no reported spacing, 1.0 is returned.
                return spacing != null ? spacing.doubleValue() : 1.0;
            } else {
                return vTarget.getNumberSpacing();
            }
        }

        @Override
        public double getOrigin() throws MultipleValueException {
            // Same scheme for the origin. The default check and the explicit fallback both use
            // vTarget.
            if (isOriginDefault()) {
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double origin = null;
                final QAxisSelection axisSelection = getSelection();
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (origin == null) {
                        origin = info.getOrigin();
                    } else if (info.getOrigin() != null) {
                        if (origin.doubleValue() != info.getOrigin()
                                .doubleValue()) {
                            // On a mismatch the exception carries the first origin found.
                            throw new MultipleValueException(origin);
                        }
                    }
                }
                // Falls back to 0.0 when no selected axis reports an origin.
                return origin != null ? origin.doubleValue() : 0.0;
            } else {
                return vTarget.getOrigin();
            }
        }

        @Override
        public boolean isLogarithmic() throws MultipleValueException {
            return vTarget.isLogarithmic();
        }

        @Override
        public boolean isNumberSpacingDefault() throws MultipleValueException {
            // getNumberSpacing calls this before deciding whether to use layout info, so it
            // governs which path applies.
            return vTarget.isNumberSpacingDefault();
        }

        @Override
        public boolean isOriginDefault() throws MultipleValueException {
            return vTarget.isOriginDefault();
        }

        @Override
        public void setLogTickStyle(final QNumberAxisFormat.LogTickStyle logStyle) {
            vTarget.setLogTickStyle(logStyle);
        }

        @Override
        public void setLogarithmic(final boolean logarithmic) {
            // Forwarded unchanged; the origin and spacing defaults are not touched here.
            vTarget.setLogarithmic(logarithmic);
        }

        @Override
        public void setNumberSpacing(final double numberSpacing) {
            vTarget.setNumberSpacing(numberSpacing);
        }

        @Override
        public void setNumberSpacingDefault(final boolean defaultNumberSpacing) {
            // The computed spacing is copied into vTarget while the default is still set, and then
            // the flag changes. An ambiguous spacing is swallowed, leaving only the flag changed.
            if (!defaultNumberSpacing) {
                try {
                    vTarget.setNumberSpacing(getNumberSpacing());
                } catch (final MultipleValueException e) {
                }
            }
            vTarget.setNumberSpacingDefault(defaultNumberSpacing);
        }

        @Override
        public void setOrigin(final double origin) {
            vTarget.setOrigin(origin);
        }

        @Override
        public void setOriginDefault(final boolean defaultOrigin) {
            // Same order for the origin, so the axis keeps its shown origin when auto placement is
            // switched off.
            if (!defaultOrigin) {
                try {
                    vTarget.setOrigin(getOrigin());
                } catch (final MultipleValueException e) {
                }
            }
            vTarget.setOriginDefault(defaultOrigin);
        }

    }

    /**
     * <code>QHas2DAxisProperties</code> implementation of target axis selection.
     * @see QHas2DAxisProperties
     */
    public static class Axis2DSelectionAdapter extends AxisSelectionAdapter implements QHas2DAxisProperties {

        /**
         * Fetched once from the selection target in the constructor. Every 2D axis call forwards
         * to it.
         */
        QHas2DAxisProperties target;

        /**
         * <code>Axis2DSelectionAdapter</code> constructor.  Calls super class and sets target
         *
         * @param selection <code> ChartGridSelection</code> to be adapted
         *
         * @see AxisSelectionAdapter#AxisSelectionAdapter
         */
        Axis2DSelectionAdapter(final ChartGridSelection selection) {
            super(selection);
            target = selection.getTarget().getInterface(
                    QHas2DAxisProperties.class);
        }

        @Override
        public boolean canSetAxisColor() {
            // The colour and capability calls forward to the target without any layout lookup.
            return target.canSetAxisColor();
        }

        @Override
        public boolean canSetGridSpacing() {
            return target.canSetGridSpacing();
        }

        @Override
        public boolean canSetGridSpacingDefault() {
            return target.canSetGridSpacingDefault();
        }

        @Override
        public boolean canSetTickSpacing() {
            return target.canSetTickSpacing();
        }

        @Override
        public boolean canSetTickSpacingDefault() {
            return target.canSetTickSpacingDefault();
        }

        @Override
        public Color getAxisColor() throws MultipleValueException {
            return target.getAxisColor();
        }

        @Override
        public double getGridSpacing() throws MultipleValueException {
            // Same resolution as the number adapter's getMaximum, using the grid spacing of each
            // axis's layout info. With no reported value it returns 1.0.
            if (isGridSpacingDefault()) {
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double spacing = null;
                final QAxisSelection axisSelection = getSelection();
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (spacing == null) {
                        spacing = info.getGridSpacing();
                    } else if (info.getGridSpacing() != null) {
                        if (spacing.doubleValue() != info.getGridSpacing()
                                .doubleValue()) {
                            throw new MultipleValueException(spacing);
                        }
                    }
                }
                return spacing != null ? spacing.doubleValue() : 1.0;
            } else {
                return target.getGridSpacing();
            }
        }

        @Override
        public double getTickSpacing() throws MultipleValueException {
            // Same scheme for tick spacing. With no reported spacing it also returns 1.0.
            if (isTickSpacingDefault()) {
                if (hasMultipleAxisBounds()) {
                    throw new MultipleValueException(null);
                }
                Double spacing = null;
                final QAxisSelection axisSelection = getSelection();
                final List<AxisIdentifier> axes = axisSelection.getSelectedObjects();
                for (final AxisIdentifier axis : axes) {
                    final AxisSpacing info = getAxisSpacing(axis);
                    if (spacing == null) {
                        spacing = info.getTickSpacing();
                    } else if (info.getTickSpacing() != null) {
                        if (spacing.doubleValue() != info.getTickSpacing()
                                .doubleValue()) {
                            // On a mismatch the exception carries the first tick spacing found.
                            throw new MultipleValueException(spacing);
                        }
                    }
                }
                return spacing != null ? spacing.doubleValue() : 1.0;
            } else {
                return target.getTickSpacing();
            }
        }

        @Override
        public boolean isGridSpacingDefault() throws MultipleValueException {
            // Drives the choice in getGridSpacing between layout info and the stored value.
            return target.isGridSpacingDefault();
        }

        @Override
        public boolean isTickSpacingDefault() throws MultipleValueException {
            return target.isTickSpacingDefault();
        }

        @Override
        public void setAxisColor(Color color) {
            target.setAxisColor(color);

        }

        @Override
        public void setGridSpacing(double gridSpacing) {
            target.setGridSpacing(gridSpacing);

        }

        @Override
        public void setGridSpacingDefault(boolean defaultGridSpacing) {
            // The computed grid spacing is copied before the flag is cleared, for the same reason
            // as in setMaximumDefault. An ambiguous value leaves only the flag changed.
            if (!defaultGridSpacing) {
                try {
                    target.setGridSpacing(getGridSpacing());
                } catch (final MultipleValueException e) {
                }
            }
            target.setGridSpacingDefault(defaultGridSpacing);
        }

        @Override
        public void setTickSpacing(double tickSpacing) {
            target.setTickSpacing(tickSpacing);
        }

        @Override
        public void setTickSpacingDefault(boolean defaultTickSpacing) {
            // Same order for tick spacing.
            if (!defaultTickSpacing) {
                try {
                    target.setTickSpacing(getTickSpacing());
                } catch (final MultipleValueException e) {
                }
            }
            target.setTickSpacingDefault(defaultTickSpacing);
        }

        /**
         * Label, grid-line and listener members forward to the 2D target. This class repeats the
         * number adapter's forwarding because the two classes share only the base class.
         */
        @Override
        public boolean canSetLabelRotation() {
            return target.canSetLabelRotation();
        }

        @Override
        public boolean canSetShowPrimaryGrid() {
            return target.canSetShowPrimaryGrid();
        }

        @Override
        public int getLabelRotation() throws MultipleValueException {
            return target.getLabelRotation();
        }

        @Override
        public boolean isShowPrimaryGrid() throws MultipleValueException {
            return target.isShowPrimaryGrid();
        }

        @Override
        public void setLabelRotation(final int labelRotation) {
            target.setLabelRotation(labelRotation);
        }

        @Override
        public void setShowPrimaryGrid(final boolean showGridLines) {
            target.setShowPrimaryGrid(showGridLines);
        }

        @Override
        public boolean addListener(final IListener listener) {
            // Listeners are kept on the target, as in the number adapter.
            return target.addListener(listener);
        }

        @Override
        public boolean removeListener(final IListener listener) {
            return target.removeListener(listener);
        }

        @Override
        public int getGridLineThickness() throws MultipleValueException {
            // Thickness, pattern and colour of grid lines are read and written on the target only.
            return target.getGridLineThickness();
        }

        @Override
        public boolean canSetGridLineThickness() {
            return target.canSetGridLineThickness();
        }

        @Override
        public void setGridLineThickness(final int thickness) {
            target.setGridLineThickness(thickness);
        }

        @Override
        public XLineStyle.LinePattern getGridLinePattern() throws MultipleValueException {
            return target.getGridLinePattern();
        }

        @Override
        public boolean canSetGridLinePattern() {
            return target.canSetGridLinePattern();
        }

        @Override
        public void setGridLinePattern(final XLineStyle.LinePattern linePattern) {
            target.setGridLinePattern(linePattern);
        }

        @Override
        public Color getGridLineColor() throws MultipleValueException {
            return target.getGridLineColor();
        }

        @Override
        public boolean canSetGridLineColor() {
            return target.canSetGridLineColor();
        }

        @Override
        public void setGridLineColor(final Color color) {
            target.setGridLineColor(color);
        }

    }

}
