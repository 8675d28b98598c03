/*
 * Shows an underlying chart data map with the entries rejected by an offset filter removed, and
 * numbers the remaining chart indices from zero. Two lookup arrays translate between filtered and
 * underlying chart indices. ensureMap rebuilds them lazily whenever stale is set. Changes from the
 * map or the filter arrive through one listener, which marks the arrays stale and passes the
 * change on to this object's own mapping listeners.
 */
package com.sytalin.chart.core.iapi;

import com.sytalin.chart.core.api.IChartDataMap;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;

/**
 * Chart data map that hides the data offsets rejected by an offset filter.
 */
public class FilteredChartDataMap extends AbstractNotifier implements QFilteredChartDataMap
	{
    // listen to underlying map and filter, in case they change
    private ChangeListener listener = new ChangeListener();
	
	protected IChartDataMap map;
    protected IChartOffsetFilter offsetFilter;

    // filtered chart index to underlying chart index, and underlying chart index to
    // filtered chart index (-1 for filtered out entries)
    protected transient int[] chartToDataMap;
    protected transient int[] dataToChartMap;

    // true if we need to rebuild the mapping
    protected transient boolean stale = true;
    
	/**
	 * Both arguments must be non-null, because listen dereferences them at once. The lookup arrays
	 * start unbuilt because stale begins true.
	 */
	public FilteredChartDataMap(IChartDataMap map, IChartOffsetFilter offsetFilter)
		{
		this.map = map;
		this.offsetFilter = offsetFilter;
        
        listen();
		}
	
	/**
	 * The copy shares the same map and filter, but it registers its own listener and builds its
	 * own arrays on first use.
	 */
	public QFilteredChartDataMap copy()
		{
		return new FilteredChartDataMap(map, offsetFilter);
		}
	
    /**
     * The wrapped listener is kept in a field of this object, so it stays reachable for as long as
     * this map does.
     */
    private void listen()
        {
        map.addListener(WeakReferenceListener.create(listener));
        offsetFilter.addListener(WeakReferenceListener.create(listener));
        }
    
    private class ChangeListener implements IChartDataMap.Listener, IChartOffsetFilter.Listener
        {
        public void mappingChanged(IChartDataMap sender)
            {
            notifyChanged();
            }

        public void filterChanged(IChartOffsetFilter sender)
            {
            notifyChanged();
            }
        }

    /**
     * The cache is marked stale before listeners run, so any query they make rebuilds the arrays
     * from the new state.
     */
    protected void notifyChanged()
        {
        clearCache();
        for (IChartDataMap.Listener listener : getListenerArray(IChartDataMap.Listener.class))
            listener.mappingChanged(this);
        }

	public void clearCache()
		{
        new NotifyChange()
            {
            protected void change()
                {
                stale = true;
                }
            }.post();
		}

    protected void ensureMap()
        {
        if (stale)
            {
            // Each underlying chart index below the filter's total count is turned into its data
            // offset and tested, and accepted ones get consecutive filtered indices. Example: with
            // four indices where only index 1 is rejected, dataToChartMap becomes [0, -1, 1, 2]
            // and chartToDataMap becomes [0, 2, 3].
            dataToChartMap = new int[offsetFilter.getTotalCount()];
            int count = 0;
            
            // fill in array with offsets computed by map and filter
            for (int ct=0; ct < dataToChartMap.length; ct++)
                {
                int dataOffset = map.mapChartIndexToDataOffset(ct);
                if (offsetFilter.accept(dataOffset))
                    {
                    dataToChartMap[ct] = count;
                    count++;
                    }
                else
                    {
                    dataToChartMap[ct] = -1;
                    }
                }
            
            // final size known, can allocate the other array
            chartToDataMap = new int[count];
            
            // use array to fill the other one
            for (int ct=0, index=0; ct < dataToChartMap.length; ct++)
                {
                if (dataToChartMap[ct] >= 0)
                    {
                    chartToDataMap[index] = ct;
                    index++;
                    }
                }
            
            stale = false;
            }
        }
	
	public int getSize()
		{
        ensureMap();
		return chartToDataMap.length;
		}

    public boolean canRemap()
        {
        return map.canRemap();
        }
    
	public int mapChartIndexToDataOffset(int index)
		{
        ensureMap();
        // Negative indices pass through unchanged instead of being looked up.
        if (index < 0)
            return index;
		int unfiltered = chartToDataMap[index];
        return map.mapChartIndexToDataOffset(unfiltered);
		}

	public int mapDataOffsetToChartIndex(int offset)
		{
        ensureMap();
        if (offset < 0)
            return offset;
        
        int mapped = map.mapDataOffsetToChartIndex(offset);
        // Yields -1 when the underlying chart index belongs to an entry the filter rejected.
        return dataToChartMap[mapped];
		}

	public void remapChartIndices(int oldMappedIndex, int newMappedIndex)
		{
        ensureMap();
        
        // Filtered indices are turned into underlying ones before the underlying map reorders
        // them.
        int oldIndex = chartToDataMap[oldMappedIndex];
        int newIndex = chartToDataMap[newMappedIndex];
        
		map.remapChartIndices(oldIndex, newIndex);
        
        clearCache();
        notifyChanged();
		}

    public void resetOrder()
        {
		map.resetOrder();

        clearCache();
        }
    
    public IChartOffsetFilter getOffsetFilter()
        {
        return offsetFilter;
        }
	}
