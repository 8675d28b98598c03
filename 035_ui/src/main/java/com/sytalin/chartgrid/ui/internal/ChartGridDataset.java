package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.charttypes.IHasSpecialSeries;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.iapi.QChartGridDataset;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.iapi.util.StringUtilities;

/**
 * The data set gives access to the data backing a chart, and conveys other
 * chart related information.
 */
public class ChartGridDataset implements QChartGridDataset {
    QInternalChartGrid grid;
    int row;
    int column;

    /** Constructs a data set for given chart grid. */
    public ChartGridDataset(QChartGrid grid) {
        // A single-cell chart grid holds one chart, addressed as row 0, column 0.
        this(grid, 0, 0);
    }

    /** Constructs a data set for a multicell chart grid given the location
     * of one of the individual charts.
     */
    public ChartGridDataset(QChartGrid grid, int row, int column) {
        // The cast requires the grid to implement QInternalChartGrid; any other QChartGrid fails
        // here with a ClassCastException.
        this.grid = (QInternalChartGrid) grid;
        this.row = row;
        this.column = column;
    }

    /**
     * Evaluate expression about a data point. Variables of supplied expression
     * are expressed in terms of series and offsets, whereas result is in terms
     * of the expression format.
     *
     * @param formattedExpression  The (expression with) format to use.
     * @param series               The series index.
     * @param point                The point index.
     * @return  The formatted value of the value of the expression at the point.
     */
    public String evaluateExpression(QFormattedExpression formattedExpression, int series, int point) {
        return grid.evaluateExpression(formattedExpression, row, column, series, point);
    }

    /**
     * Returns the number format for a data point.
     * @param seriesIndex The series index.
     * @param pointIndex  The point index.
     * @return The chart's label number format
     */
    public INumberFormat.Single getFormatAt(int seriesIndex, int pointIndex) {
        return grid.getChartDefinition().getChartLabelFormat().getNumberFormat();
    }

    /** Returns the number of point indexes. */
    @Override
    public int getPointIndexCount() {
        return grid.getPointAxis().getLeafItemCount();
    }

    /** Returns the label for given point index. */
    @Override
    public String getPointLabel(int pointIndex) {
        // A point's items are joined with ":", so items A and B give "A:B".
        return StringUtilities.join(grid.getPointAxis().getItemsAtOffset(pointIndex), ":");
    }

    /** Returns the number of series indexes. */
    @Override
    public int getSeriesIndexCount() {
        return grid.getSeriesAxis().getLeafItemCount();
    }

    /** Returns the label for given series index. */
    @Override
    public String getSeriesLabel(int seriesIndex) {
        IChartType type = grid.getChartDefinition().getChartType();
        QChartGridAxis seriesAxis;
        if (seriesIndex >= 0 && seriesIndex < getSeriesIndexCount()) {
            StringBuilder b = new StringBuilder();
            // Starts one before seriesIndex because the loop increments before reading. With
            // seriesIndex 2 and two offsets per series, offsets 2 and 3 are read when none are
            // collapsed.
            int index = seriesIndex -1;
            seriesAxis = grid.getSeriesAxis();
            for (int offsetIndex = 0; offsetIndex < type.getOffsetsPerSeries(); offsetIndex++) {
                index++;

                // skip collapsed offsets
                while (index < seriesAxis.getLeafItemCount() && seriesAxis.isOffsetCollapsed(index)) {
                    index++;
                }
                if (index >= seriesAxis.getLeafItemCount()) break;
                if (offsetIndex > 0) b.append(" x ");

                b.append(StringUtilities.join(seriesAxis.getItemsAtOffset(index), ":"));
            }

            // The builder stays empty when the chart type has zero offsets per series or no
            // offset from seriesIndex on is shown. That case falls back to the generic data label.
            return b.length() > 0 ? b.toString() : Messages.getString("ChartGridComponent_DataLabel");

        } else {
            // An index outside the series range may be the chart type's special series marker,
            // which has its own label.
            IHasSpecialSeries hss = (IHasSpecialSeries) type.getInterface(IHasSpecialSeries.class);
            if (hss != null && seriesIndex == hss.getSpecialSeriesMarker()) {
                return hss.getSpecialSeriesLabel();
            } else {
                return Messages.getString("ChartGridComponent_DataLabel");
            }
        }
    }

    /**
     * Returns the value for a data point.
     * @param series The series index.
     * @param point  The point index.
     * @return The value
     */
    public double getValueAt(int series, int point) {
        QValue value = grid.get(row, column, series, point);
        if (value.isNumber()) {
            return value.getNumberValue();
        } else {
            // Non-numeric values come back as Double.MIN_VALUE, the smallest positive double, not
            // a negative or zero value.
            return Double.MIN_VALUE;
        }
    }
}
