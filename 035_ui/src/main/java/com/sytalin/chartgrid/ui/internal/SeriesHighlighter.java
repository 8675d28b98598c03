/*
 * Highlights the spreadsheet cells of a chart grid that belong to the chosen series, optionally
 * limited to one point. The constructor turns series indices into a sorted array of series-axis
 * offsets. isCellHighlit maps a cell to its point and series offsets and tests membership by
 * binary search, and getCellBackgroundHighlightPaint turns a hit into an overlay colour.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.ui.iapi.spreadsheet.ICellHighlighter;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.util.ColorUtilities;

import java.util.Arrays;
import java.util.List;

public class SeriesHighlighter implements ICellHighlighter {

    QChartGrid chart;
    QInternalFullProjection dataProjection;
    /**
     * Series-axis offsets to highlight, kept sorted for the binary search in isCellHighlit.
     */
    int[] series;
    /**
     * -1 means there is no point filter.
     */
    int point = -1;

    public SeriesHighlighter(final QChartGrid chart, final QInternalFullProjection dataProjection,
            final List<Integer> series, final int point) {
        this.chart = chart;
        this.dataProjection = dataProjection;
        final int serCount = series.size();
        final int offsetsPerSeries = this.chart.getChartDefinition().getChartType().getOffsetsPerSeries();
        final IHasNumericDomain type = this.chart.getChartDefinition().getChartType()
                .getInterface(
                        IHasNumericDomain.class);
        // When the chart type uses points as domain values, every series offset is shifted by one.
        final int pointOffset = (type != null && type.isUsePointsAsDomainValues()) ? 1 : 0;
        this.series = new int[serCount * offsetsPerSeries];
        for (int ct = 0; ct < serCount; ct++) {
            final int ser = series.get(ct);
            if (ser >= 0) {
                // Each series covers offsetsPerSeries consecutive offsets. For example, series 2
                // and 0 with 2 offsets each and a shift of 1 give 5, 6 and 1, 2, which sort to 1,
                // 2, 5, 6.
                final int serBase = ser * offsetsPerSeries;

                for (int i = 0; i < offsetsPerSeries; i++) {
                    this.series[ct * offsetsPerSeries + i] = pointOffset + serBase + i;
                }
            } else {
                for (int i = 0; i < offsetsPerSeries; i++) {
                    // A negative index is copied unshifted into every slot reserved for that
                    // series.
                    this.series[ct * offsetsPerSeries + i] = ser;
                }
            }
        }

        // sort ascending
        Arrays.sort(this.series);

        // A negative point leaves the filter at -1, so whole series are highlighted.
        if (point >= 0)
        {
            this.point = point;
        }

    }

    @Override
    public SubxPaint getCellBackgroundHighlightPaint(final XCoordinate cellLocation) {
        if (isCellHighlit(cellLocation)) {
            return SubxColor.wrap(ColorUtilities.cHighlitOverlay);
        }
        // Null means this cell gets no highlight paint.
        return null;
    }

    public boolean isCellHighlit(final XCoordinate location) {
        // With a point filter, a cell on any other point offset is rejected before the series
        // test.
        if (point >= 0 && chart.getPointAxis().getOffsetForCoordinate(location) != point) {
            return false;
        }
        final int offset = chart.getSeriesAxis().getOffsetForCoordinate(location);
        // binarySearch returns a non-negative index only on an exact match in the sorted array.
        final int found = Arrays.binarySearch(series, offset);
        if (found >= 0) {
            return true;
        }
        return false;
    }

}
