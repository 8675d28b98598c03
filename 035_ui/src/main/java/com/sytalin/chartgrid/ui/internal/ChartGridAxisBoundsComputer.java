/*
 * Computes the value range of one chart axis in one grid cell and caches it, so cells with the
 * same scaling items get identical bounds. getAxisBounds collects the cell's scaling items
 * according to the grid's axis scaling mode and pairs them with the axis id as a cache key. On a
 * miss, computeAxisBounds finds the row and column offsets whose items agree with those scaling
 * items, skips collapsed offsets, asks the renderer for each remaining cell's bounds and merges
 * them. The cache is guarded by this instance's lock, and clear empties it so the next request
 * recomputes.
 */
package com.sytalin.chartgrid.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo.AxisBounds;
import com.sytalin.chart.ui.api.render.QChartRenderer;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.ui.iapi.QAxisBoundsComputer;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.engine.api.QItem;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ChartGridAxisBoundsComputer
    implements QAxisBoundsComputer
{
    /**
     * Cache key pairing an axis with the ordered scaling items; lists compare element by element,
     * so the same items in another order form a different key, and a null field equals only a null
     * field.
     */
    private static class Key
    {
        List<QItem> items;
        AxisIdentifier axisId;
        
        Key(AxisIdentifier axisId, List<QItem> items)
        {
            this.items = items;
            this.axisId = axisId;
        }
        @Override
        public int hashCode()
        {
            // Combines both fields with the usual multiplier 31; a null field contributes 0,
            // matching equals, which treats two nulls as equal.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((axisId == null) ? 0 : axisId.hashCode());
            result = prime * result + ((items == null) ? 0 : items.hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;
            if (axisId == null)
            {
                if (other.axisId != null)
                    return false;
            }
            else if (!axisId.equals(other.axisId))
                return false;
            if (items == null)
            {
                if (other.items != null)
                    return false;
            }
            else if (!items.equals(other.items))
                return false;
            return true;
        }
        
    }
    /**
     * Guarded by this instance's lock; transient keeps the cache out of Java serialization.
     */
    private transient Map<Key, AxisBounds> rangeBoundsMap = CollectionUtilities.createHashMap();
    
    private QChartGrid chartGrid;
    private QChartRenderer renderer;
    
    public ChartGridAxisBoundsComputer(QChartGrid chart, QChartRenderer renderer)
    {
        if(chart == null || renderer == null)
            throw new NullPointerException();
        
        this.chartGrid = chart;
        this.renderer = renderer;
    }
    
    /**
     * Scaling items are gathered without the lock and only the map read is synchronized; a miss
     * falls through to computeAxisBounds, which looks again under the lock before computing.
     */
    public AxisBounds getAxisBounds(AxisIdentifier axis, int row, int column)
    {
        List<QItem> dataItems = getScalingItems(row, column);
        
        Key key = new Key(axis, dataItems);

        AxisBounds bounds;
        synchronized (this)
        {
            bounds = rangeBoundsMap.get(key);
        }

        if (bounds == null) {
            bounds = computeAxisBounds(key);
        }
        
        return bounds;
    }
    
    /**
     * Row mode adds only the row node's items, Column mode only the column node's, All adds
     * nothing, and any other non-DataItems mode adds both, row first; DataItems keeps only
     * data-item-category items, column first. With All the list is empty, so every cell shares one
     * key per axis and isIncluded accepts every offset, giving one bound across the whole grid.
     */
    public List<QItem> getScalingItems(int row, int column)
    {
        List<QItem> items = CollectionUtilities.createArrayList();
        QHasChartGridProperties.AxisScalingMode mode = chartGrid.getAxisScalingMode();
        if (mode == QHasChartGridProperties.AxisScalingMode.DataItems)
        {
            items.addAll(getDataItems(chartGrid.getColumnAxis().getAxisNodeAtOffset(column)));
            items.addAll(getDataItems(chartGrid.getRowAxis().getAxisNodeAtOffset(row)));
        }
        else 
        {
            if (mode != QHasChartGridProperties.AxisScalingMode.Column && mode != QHasChartGridProperties.AxisScalingMode.All)
                items.addAll(getItems(chartGrid.getRowAxis().getAxisNodeAtOffset(row)));
            if (mode != QHasChartGridProperties.AxisScalingMode.Row && mode != QHasChartGridProperties.AxisScalingMode.All)
                items.addAll(getItems(chartGrid.getColumnAxis().getAxisNodeAtOffset(column)));
        }
        return items;
    }
    
    
    /**
     * Keeps a context item, and then the node itself, only when its category is a data-item
     * category; a null node yields an empty list.
     */
    private Collection<QItem> getDataItems(QAxisNode< ? extends QItem> axisNode)
    {
        List<QItem> items = CollectionUtilities.createArrayList();
        if (axisNode != null)
        {
            for (QItem item :axisNode.getItemContext().getContextItems())
            {
                if (item.getCategory().isDataItemCategory())
                    items.add(item);
            }
            if (axisNode.getNode().getCategory().isDataItemCategory())
                items.add(axisNode.getNode());
            return items;
        }
        return items;
    }
    /**
     * Unfiltered counterpart of getDataItems: every context item followed by the node itself, or
     * an empty list for a null node.
     */
    private Collection<QItem> getItems(QAxisNode< ? extends QItem> axisNode)
    {
        List<QItem> items = CollectionUtilities.createArrayList();
        if (axisNode != null)
        {
            for (QItem item :axisNode.getItemContext().getContextItems())
            {
                items.add(item);
            }
            items.add(axisNode.getNode());
            return items;
        }
        return items;
    }
    
    /**
     * Splits the axis into inclusive runs of offsets that isIncluded accepts. With five leaves and
     * offsets 1 and 3 rejected, offset 1 closes [0,0] and moves start to 2, offset 3 closes [2,2]
     * and moves start to 4, and the check after the loop, with offset at 5, adds [4,4]. Collapsed
     * offsets are skipped by the caller, not here.
     */
    private List<OffsetRange> getNonCollapsedDataItemRanges(QProjectionRowColumnAxis axis, List<? extends QItem> dataItems)
    {
        List<OffsetRange> ranges = CollectionUtilities.createArrayList();
    
        int start = 0;
        int offset = 0;
        if(axis.getLeafItemCount() > 1)
        {
            for(offset = 0; offset < axis.getLeafItemCount(); offset++)
            {
                if(!isIncluded(axis, offset, dataItems))
                {
                    if(start != offset)
                        ranges.add(new OffsetRange(start, offset - 1));
                    start = offset + 1;
                }
            }
        }
        else
        {
            // With at most one leaf no offset is tested: setting offset to 1 makes the check below
            // add [0,0] unconditionally, even for an axis with no leaves.
            offset = 1;
        }
    
        if(start != offset)
            ranges.add(new OffsetRange(start, offset - 1));
    
        return ranges;
    }
    
    /**
     * An offset is rejected only when one of its items has the same category, compared by
     * identity, as a filter item but is a different item; categories absent from the filter never
     * reject, and an empty filter accepts every offset.
     */
    private boolean isIncluded(QProjectionRowColumnAxis axis, int offset, List<? extends QItem> filteredItems)
    {
        for(QItem item: axis.getItemsAtOffset(offset))
        {
            for(QItem dataItem: filteredItems)
            {
                if (item.getCategory() == dataItem.getCategory())
                {
                    if (!item.equals(dataItem))
                    {
                        return false;
                    }
                }
            }
        }
    
        return true;
    }
    
    
    /**
     * Runs entirely under the instance lock, so concurrent misses for one key compute once. For
     * example, two accepted cells reporting (2, 5) and (-1, 3) give bounds (-1, 5).
     */
    protected synchronized AxisBounds computeAxisBounds(final Key key)
    {
        // Checked again under the lock so a key stored by another thread after the first
        // lookup is not computed twice.
        AxisBounds bounds = rangeBoundsMap.get(key);
        if (bounds != null) return bounds;
        
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        List<OffsetRange> columnRanges = getNonCollapsedDataItemRanges(chartGrid.getColumnAxis(), key.items);
        List<OffsetRange> rowRanges = getNonCollapsedDataItemRanges(chartGrid.getRowAxis(), key.items);
        
        for (OffsetRange colRange : columnRanges)
        {
            for (int col = colRange.from; col <= colRange.to; ++col)
            {
                if (chartGrid.getColumnAxis().isOffsetCollapsed(col))
                    continue;
                for (OffsetRange rowRange : rowRanges)
                {
                    for (int row = rowRange.from; row <= rowRange.to; ++row)
                    {
                        if (chartGrid.getRowAxis().isOffsetCollapsed(row))
                            continue;
                        // Each cell gets its own dataset carrying this computer, so that dataset
                        // answers axis-bounds queries through this cache.
                        AxisBounds range = renderer.getBoundsForAxis(key.axisId, new ChartGridComponentDataset(chartGrid, row, col, this), chartGrid.getChartDefinition().getChartType());
                        if (range.lowerBound < min)
                            min = range.lowerBound;
                        if (range.upperBound > max)
                            max = range.upperBound;
                    }
                }
            }
                
        }
        // Min is still infinite when no cell reached the renderer, for example when every accepted
        // offset is collapsed.
        if (Double.isInfinite(min))
            bounds = new AxisBounds(0, 1); // in case there are no valid bounds
        else if (max == 0 && min == 0)
            bounds = new AxisBounds(-1, 1); // all values are 0, so make a space
        else 
            bounds = new AxisBounds(min, max);
        // Default ranges are cached too, so an empty result is not recomputed until clear.
        rangeBoundsMap.put(key, bounds);
        return bounds;

    }
    public synchronized void clear()
    {
        rangeBoundsMap.clear();
    }
    

}
