/*
 * Filters and optionally sorts the points of one chart grid cell, turning the chart indices of a
 * wrapped data map into point offsets for that cell. When sort contexts are given, ensureMap first
 * sorts the point axis by the matrix values each context selects, building a permutation and its
 * inverse. It then runs every wrapped chart index through that permutation and the row and column
 * filter, and keeps two arrays that map between filtered chart indices and the wrapped map's
 * indices. Each public mapping calls ensureMap first, so the arrays are rebuilt lazily while the
 * stale flag is set.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.iapi.FilteredChartDataMap;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.ReversedList;
import com.dornelix.general.core.iapi.collection.Sortable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartGridPointDataMap extends FilteredChartDataMap
{
    /**
     * Sort contexts in priority order, with the first deciding before the rest; an empty list
     * turns sorting off and makes every offset translation the identity.
     */
    private List<SortContext> seriesContexts;
    private int row;
    private int column;
    private ChartGrid grid;
    private ChartGridAxis pointAxis;
    /**
     * sortedToNative[k] is the native point offset shown at sorted position k, and nativeToSorted
     * is its inverse; both are built only when sort contexts exist.
     */
    protected int[] sortedToNative;
    protected int[] nativeToSorted;

    public ChartGridPointDataMap(ChartGrid grid, int row, int column, IChartDataMap map, List<SortContext> sortContexts)
    {
        super(map, new ChartGridFilter(grid.getPointAxis(), row, column));
        // A null list becomes an empty one, so later size checks need no null test.
        if (sortContexts == null)
            sortContexts = Collections.emptyList();
        this.row = row;
        this.column = column;
        this.grid = grid;
        this.pointAxis = grid.getPointAxis();
        this.seriesContexts = sortContexts;
    }

    protected void ensureMap()
    {
        if (stale)
        {
            if (this.seriesContexts.size() > 0)
            {
                // Starts from the identity permutation, which the sorter reorders through swap.
                this.sortedToNative = new int[pointAxis.getLeafItemCount()];
                this.nativeToSorted = new int[pointAxis.getLeafItemCount()];
                for (int ct = 0; ct < this.sortedToNative.length; ct++)
                {
                    this.sortedToNative[ct] = ct;
                }
                QuickSort.sort(new ContextSorter());
                // Inverts the finished permutation; for example sortedToNative [2,0,1] gives
                // nativeToSorted [1,2,0].
                for (int ct = 0; ct < this.sortedToNative.length; ct++)
                {
                    this.nativeToSorted[this.sortedToNative[ct]] = ct;
                }
            }

            int count = 0;
            // For example, with four wrapped indices where the filter rejects only index 1,
            // dataToChartMap becomes [0,-1,1,2] and chartToDataMap becomes [0,2,3].
            this.dataToChartMap = new int[this.offsetFilter.getTotalCount()];
            for (int ct = 0; ct < this.dataToChartMap.length; ct++)
            {
                // The filter tests native offsets, so the wrapped map's offset is treated as a
                // sorted position and translated first.
                int offset = sortedToNative(map.mapChartIndexToDataOffset(ct));
                if (this.offsetFilter.accept(offset))
                {
                    this.dataToChartMap[ct] = count;
                    count++;
                }
                else
                {
                    this.dataToChartMap[ct] = -1;
                }
            }
            this.chartToDataMap = new int[count];
            for (int ct = 0; ct < this.dataToChartMap.length; ct++)
            {
                if (this.dataToChartMap[ct] >= 0)
                {
                    this.chartToDataMap[this.dataToChartMap[ct]] = ct;
                }
            }
            stale = false;
        }
    }

    @Override
    public int mapChartIndexToDataOffset(int index)
    {
        ensureMap();
        // Negative indices pass through unchanged.
        if (index < 0)
            return index;
        // Filtered index to wrapped chart index, then to the wrapped map's offset, then from
        // sorted position to native offset.
        int unfiltered = this.chartToDataMap[index];
        int unmapped = this.map.mapChartIndexToDataOffset(unfiltered);
        return sortedToNative(unmapped);
    }

    public int mapDataOffsetToChartIndex(int offset)
    {
        ensureMap();
        if (offset < 0)
            return offset;
        // Reverses mapChartIndexToDataOffset; the result is -1 when the filter rejects the point.
        int sorted = nativeToSorted(offset);
        int mapped = this.map.mapDataOffsetToChartIndex(sorted);
        return this.dataToChartMap[mapped];
    }

    public void remapChartIndices(int oldMappedIndex, int newMappedIndex)
    {
        ensureMap();
        // Both indices are filtered indices and are translated to the wrapped map's indices before
        // the remap is passed on.
        int oldIndex = this.chartToDataMap[oldMappedIndex];
        int newIndex = this.chartToDataMap[newMappedIndex];
        this.map.remapChartIndices(oldIndex, newIndex);
        clearCache();
        notifyChanged();
    }

    public QFilteredChartDataMap copy()
    {
        return this;
    }

    protected int sortedToNative(int offset)
    {
        // Returns the offset unchanged when sorting is off, before the permutation is built, or
        // when the offset lies past the point axis.
        if (this.seriesContexts.size() > 0)
        {
            if (this.sortedToNative == null)
                return offset;
            if (offset >= this.nativeToSorted.length)
                return offset;
            return this.sortedToNative[offset];
        }
        else
        {
            return offset;
        }
    }

    protected int nativeToSorted(int offset)
    {
        // Same fallbacks as sortedToNative, reading the inverse array instead.
        if (this.seriesContexts.size() > 0)
        {
            if (this.sortedToNative == null)
                return offset;
            if (offset >= this.nativeToSorted.length)
                return offset;
            return this.nativeToSorted[offset];
        }
        else
        {
            return offset;
        }
    }

    /**
     * Lets QuickSort reorder sortedToNative by calling size, compare and swap; positions are
     * compared through the current permutation, so the values follow each swap.
     */
    protected class ContextSorter implements Sortable
    {
        /**
         * Two reusable cell buffers, one per side of a comparison, so both values are held at the
         * same time.
         */
        QInternalCell cell1;
        QInternalCell cell2;

        protected ContextSorter()
        {
            this.cell1 = QInternalCell.cFactory.create();
            this.cell2 = QInternalCell.cFactory.create();
            ArrayList<QCategory> list = new ArrayList<QCategory>();
            for (QCategory category : ReversedList.create(pointAxis.getCategories()))
            {
                if (seriesContexts.get(0).getContextItem(category)!=null)
                    list.add(0, category);
            }
            if (list.size() == pointAxis.getCategories().size() && list.size() > 0)
                list.remove(list.size() - 1);
        }

        public int size()
        {
            return pointAxis.getLeafItemCount();
        }

        /**
         * Builds a full matrix coordinate: the sort context fills its own dimensions, every other
         * dimension starts at 0, the projection sets this row and column, and the point axis sets
         * the point from the native offset.
         */
        private QValue getValue(int offset, int context, QInternalCell cell)
        {
            SortContext sortContext = seriesContexts.get(context);
            XCoordinate.Mutable coordinate = XCoordinate.Mutable.cFactory.createMutable(grid.getMatrix().getArity());
            sortContext.fillCoordinate(coordinate, grid.getMatrix());
            coordinate.setValueWhereUnspecified(0);
            coordinate = grid.getProjection().fillCoordinate(coordinate, row, column);
            int sortedOffset = sortedToNative(offset);
            pointAxis.fillCoordinateForOffset(coordinate, sortedOffset);

            return grid.getMatrix().getCell(coordinate, cell);
        }

        public Comparison compare(int x, int y)
        {
            // Contexts are tried in order; any result other than -1 or 1 moves on to the next one.
            for (int ct = 0; ct < seriesContexts.size(); ct++)
            {
                QValue xValue = getValue(x, ct, cell1);
                QValue yValue = getValue(y, ct, cell2);
                int compare;
                if (seriesContexts.get(ct).getAscending())
                {
                    // When the first comparison ties, it is repeated with the flag set to true;
                    // descending contexts swap the operands.
                    compare = xValue.compare(yValue, false);
                    if (compare == 0)
                        compare = xValue.compare(yValue, true);
                }
                else
                {
                    compare = yValue.compare(xValue, false);
                    if (compare == 0)
                        compare = yValue.compare(xValue, true);
                }
                if (compare == -1)
                    return Comparison.LessThan;
                if (compare == 1)
                    return Comparison.GreaterThan;
            }
            // Equal values keep their native order
            if (sortedToNative[x] < sortedToNative[y])
                return Comparison.LessThan;
            else
                return Comparison.GreaterThan;
        }

        /**
         * Only the forward permutation is swapped; ensureMap rebuilds the inverse after the sort
         * ends.
         */
        public void swap(int x, int y)
        {
            int tmp = sortedToNative[x];
            sortedToNative[x] = sortedToNative[y];
            sortedToNative[y] = tmp;
        }

    }
}
