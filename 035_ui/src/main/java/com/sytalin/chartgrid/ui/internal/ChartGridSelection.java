/*
 * Pairs a selection inside one chart with the projection range selected in the surrounding grid,
 * so that actions can work on either. Interface lookup asks the chart-side selection first and
 * falls back to the projection range. Select-all and select-none leave this object unchanged: each
 * builds a new instance from a transformed chart selection, keeping the same grid and range, and
 * makes it the grid's current selection. The description, the delete check and delete itself all
 * branch on the kind of chart selection: axis, series or chart title.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.sytalin.chart.ui.internal.ChartUISelection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.plugin.IPluginReferencable;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.List;

/**
 * Selection for a chart in a chart grid. This selection can be used
 * to affect actions on chart elements that are intrinsically part of a
 * chart grid selection.
 */
public class ChartGridSelection extends ChartUISelection implements IPluginReferencable,  ICanSelect {
    /**
     * Carried unchanged into every replacement selection built by selectAll and selectNone, so
     * those still refer to the same grid cells.
     */
    final QInternalProjectionRange projectionSelection;
    final ChartGridComponent grid;

    /**
     * Constructs a chart grid selection representing selection of a single
     * element in a chart grid.
     *
     * @param grid The chart grid where the selection took place.
     * @param projectionSelection The selected projection range.
     * @param target The selection within the chart.
     */
    public ChartGridSelection(ChartGridComponent grid, QInternalProjectionRange projectionSelection, QChartSelection target) {
        super(target, grid);
        this.grid = grid;
        this.projectionSelection = projectionSelection;
    }

    @Override
    public <T> T getInterface(Class<T> clazz) {
        // Chart-side interfaces take precedence, so an interface offered by both sides resolves to
        // the chart selection; the projection range is consulted only when the superclass returns
        // null.
        T value = super.getInterface(clazz);
        if (value == null) {
            value = projectionSelection.getInterface(clazz);
        }
        return value;
    }

    public boolean canSelectAll() {
        return target.canCreateBySelectingAll();
    }

    public void selectAll() {
        grid.setCurrentSelection(
                new ChartGridSelection(
                        grid,
                        projectionSelection,
                        target.createBySelectingAll()));
    }

    public boolean canSelectNone() {
        return target.canClearChartSelection();
    }

    public void selectNone() {
        grid.setCurrentSelection(
                new ChartGridSelection(
                        grid,
                        projectionSelection,
                        target.clearChartSelection()));
    }

    public String getDescription() {
        if (target instanceof QAxisSelection) {
            return Messages.getString("ChartGridSelection_ChartAxisSelectionLabel");
        } else if (target instanceof QSeriesSelection && grid.getChartData() != null) {
            int point = ((QSeriesSelection) target).getSelectedPoint();
            final List<Integer> selectedSeries = target.getSelectedObjects();
            final List<String> labels = CollectionUtilities.convertToList(selectedSeries, new Converter<Integer,String>() {
                @Override
                public String convert(Integer value) {
                    return grid.getChartData().getSeriesLabel(value);
                }
            });

            // A selected point of -1 means whole series are selected: one series gives its plain
            // label, while several give the list's bracketed form, for example "[A, B]".
            if (point == -1) {
                if (labels.size() == 1) {
                    return labels.get(0);
                } else {
                    return labels.toString();
                }
            } else {
                // With a point selected, only the first selected series label is used in the
                // message, together with the label of that point.
                return Printf.format(Messages.getString("ChartGridSelection_ChartPointSelectionLabel"),
                        labels.get(0),
                        grid.getChartData().getPointLabel(point));
            }
        } else
            return "";
    }

    /**
     * Test if chart selection is deletable.
     * @return <code>true</code> if deletable, <code>false</code> otherwise
     */
    public boolean canDelete() {
        // Only axis selections that include the axis title, and chart title selections, are
        // deletable; every other selection type falls through to false.
        switch (target.getType()) {
            case cAxisSelection: {
                if (((QAxisSelection) target).isSelectAxisTitle()) {
                    return true;
                }
                return false;
            }
            case cChartTitleSelection: {
                return true;
            }
        }

        return false;
    }

    /**
     * Delete currently selected chart items.
     */
    public void delete() {
        QChartSelection.SelectionType selectionType = target.getType();
        if (selectionType == QChartSelection.SelectionType.cAxisSelection) {
            QAxisSelection axisSelection = (QAxisSelection) target;
            IChartType chartType = target.getChart().getChartType();
            // Deleting an axis selection clears the title expression on the format of each
            // selected axis; the axes themselves remain.
            for (AxisIdentifier axisId : axisSelection) {
                chartType.getAxisFormat(axisId).getAxisTitle().setTitleExpression(null);
            }
        } else if (selectionType == QChartSelection.SelectionType.cChartTitleSelection) {
            target.getChart().getTitle().setTitleExpression(null);
        }

        // After the titles are cleared, an empty selection for the same chart replaces the current
        // one, so no removed title stays selected.
        ChartUISelection emptySelection = new ChartUISelection(QChartSelection.cFactory.createEmptyChartSelection(target.getChart()), owner);
        owner.setChartUISelection(emptySelection);
    }
}
