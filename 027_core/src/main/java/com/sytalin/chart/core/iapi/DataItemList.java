package com.sytalin.chart.core.iapi;

import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.Sortable;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.xml.XMLIntegerArrayTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-offset sort priorities for a chart axis. A null entry means the offset's priority is the
 * offset itself, so a fresh list is in identity order.
 */
public class DataItemList implements IXMLReadNotify, IXMLable
	{
	Integer[] list;
	
	public DataItemList()
		{
		this(0);
		}
	
	public DataItemList(final int size)
		{
		// Initial sizing goes through setSize, which posts its array swap as a ValueChange, but it
		// runs here outside any transaction.
		TransactionManager.instance().performOutsideTransaction(new Runnable() {
			public void run()
				{
				setSize(size);
				}
			});
		}
	
	public int getSize()
		{
		return list.length;
		}
	
	public void setSize(final int newSize)
		{
		// A null list only occurs before the first call. An equal size does nothing and keeps any
		// custom order.
		if (list == null || newSize != list.length)
			{
			Integer[] newList = new Integer[newSize];
			
			if (list != null)
				{
				// Shrinking drops trailing entries, and growing leaves the new entries null.
				int end = Math.min(list.length, newList.length);
				for (int ct = 0; ct < end; ct++)
					newList[ct] = list[ct] != null ? list[ct] : null;
				}
			
			new ValueChange<Integer[]>(list, newList) {
				@Override
				protected void set(Integer[] value)
					{
					list = value;
					}
				}.post();
			
			// Any custom order is discarded on resize. Afterwards every offset's priority equals
			// its offset.
			resetOrder();
			}
		}
	
	public void resetOrder()
		{
		for (int ct = 0; ct < list.length; ct++)
			setSortPriority(ct, ct);
		}
	
	@Override
	public DataItemList clone()
		{
		try
			{
			DataItemList clone = (DataItemList)super.clone();
			
			clone.list = new Integer[list.length];
			System.arraycopy(list, 0, clone.list, 0, list.length);
			
			return clone;
			}
		catch (CloneNotSupportedException e)
			{
			throw new RuntimeException(e);
			}
		}
	
    /**
     * Returns whether the callers needs to do sorting at all.
     * @return true if it does, but false if the caller can assume identity mapping.
     */
    public boolean needsSorting()
        {
        // For example, priorities [0, 2, 1] need sorting and [0, 1, 2] don't, whether the entries
        // are null or set.
        for (int ct=0;  ct < list.length; ct++)
            {
            if (getSortPriority(ct) != ct)
                return true;
            }
        return false;
        }
    
	public int getSortPriority(int offset)
		{
		// The offset must be in [0, getSize()); outside that range the array access throws.
		return list[offset] != null ? list[offset] : offset;
		}
	
	public void setSortPriority(int offset, int priority)
		{
		// An identity priority never creates an entry, so null entries stay null; an existing
		// entry is overwritten with the offset.
		if (offset != priority)
			list[offset] = new Integer(priority);
		else if (list[offset] != null)
			list[offset] = priority;
		}
	
	/**
	 * Takes two offsets. The first one's priority moves to the second's, and those in between
	 * shift by one, so the priorities stay a permutation. For example, [0, 1, 2, 3] with remap(0,
	 * 2) gives [2, 0, 1, 3]. Equal priorities change nothing.
	 */
	public void remap(int oldMappedIndex, int newMappedIndex)
		{
		int oldPriority = getSortPriority(oldMappedIndex);
		int newPriority = getSortPriority(newMappedIndex);
			
		if (oldPriority < newPriority)
			{
			for (int ct = 0; ct < list.length; ct++)
				{
				int priority = getSortPriority(ct);
				if (oldPriority == priority)
					setSortPriority(ct, newPriority);
				else if (oldPriority < priority && newPriority >= priority)
					setSortPriority(ct, priority-1);
				}
			}
		else if (oldPriority > newPriority)
			{
			for (int ct = 0; ct < list.length; ct++)
				{
				int priority = getSortPriority(ct);
				if (oldPriority == priority)
					setSortPriority(ct, newPriority);
				else if (oldPriority > priority && newPriority <= priority)
					setSortPriority(ct, priority+1);
				}
			}
		}
	
	///////////////////////////////////////////////////////////////////////////
	// XML Handling
    
    private static final XMLTag sDataItemArrayTag = new XMLIntegerArrayTag("priorities");
    
	public List<XMLTag> getXMLTags()
		{
		List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add(sDataItemArrayTag);
		return tags;
		}
	
	public Object getXMLTagValue(XMLTag tag)
		{
        if (tag == sDataItemArrayTag)
            {
            // unset priorities are written as -1
            int[] priorities = new int[list.length];
            Arrays.fill(priorities, -1);

            for (int ct=0; ct < priorities.length; ct++)
                {
                if (list[ct] != null)
                    priorities[ct] = list[ct];
                }
            
            return priorities;
            }
        
		throw new InvalidTagException(this, tag);
		}
	
	public void setXMLTagValue(XMLTag tag, Object object)
		{
		if (tag == sDataItemArrayTag)
			{
			int[] priorities = (int[])object;
			list = new Integer[priorities.length];
			for (int ct=0; ct < priorities.length; ct++)
                {
                // -1, or any negative value, reads back as null, which is the identity priority.
                if (priorities[ct] > -1)
                    list[ct] = priorities[ct];
                }
            
            return;
			}
		
		throw new InvalidTagException(this, tag);			
		}
	
	public void willReadXML()
		{
		// nothing to do
		}
	
	public void didReadXML()
		{
		// Priorities must form a permutation of 0..size-1: each in range and none repeated. For
		// example, [1, 1, 0] fails at the second 1.
		boolean tgt[] = new boolean[list.length];
		Arrays.fill(tgt, false);
		
		boolean bad = false;
		for (int ct=0; ct < list.length; ct++)
			{
			int priority = getSortPriority(ct);
			if (priority < 0 || priority >= list.length || tgt[priority])
				{
				bad = true;
				break;
				}
			else
				{
				tgt[priority] = true;
				}
			}
		
		if (bad)
			{
			Logger.getLogger("com.sytalin.core.view.chart.AbstractDataItemList").log(Level.cWarning,
					"Bad sort priority detected; restored default order");
			// One bad entry resets every priority, not just the offending one.
			resetOrder();
			}	
		}
	
    /**
     * Given an axis, turn this structure into an array that maps from offset to sort index, filtering out
     * any items in the axis that were collapsed. This uses a sorter to put the offsets in order.
     * @param axis the axis for which sort offsets are generated
     * @return array mapping offset to charts index, -1 being the value for any collapsed offsets
     */
    public int[] getOffsetToChartIndexMap(QProjectionRowColumnAxis axis)
        {
        // create index lists, ignoring collapsed offsets
        OffsetSorter sorter = new OffsetSorter(axis);
        
        // this doesn't do any work if no sorting needed
        if (this.needsSorting())
            QuickSort.sort(sorter);
        
        // When no sorting is needed, the unsorted identity order over the expanded offsets is
        // returned.
        return sorter.offsetToChartIndex;
        }
    
    /**
     * Class used internally to filter an axis's expanded offsets and sort them into the right order
     */
    private class OffsetSorter implements Sortable
        {
        int chartIndexToOffset[];
        int offsetToChartIndex[]; // same length as axis total because we index by offset
        
        OffsetSorter(QProjectionRowColumnAxis axis)
            {
            offsetToChartIndex = new int[axis.getLeafItemCount()];
            chartIndexToOffset = new int[axis.nonCollapsedItemCount()];
            // For example, 4 offsets with offset 1 collapsed give offsetToChartIndex [0, -1, 1, 2]
            // and chartIndexToOffset [0, 2, 3].
            for (int ct=0, chartIndex=0; ct < offsetToChartIndex.length; ct++)
                {
                if (!axis.isOffsetCollapsed(ct))
                    {
                    offsetToChartIndex[ct] = chartIndex; // this is what we're after
                    chartIndexToOffset[chartIndex] = ct; // this is for the sorter, which works on the chart index range
                    chartIndex++;
                    }
                else offsetToChartIndex[ct] = -1;
                }
            }
        
        public int size()
            {
            return chartIndexToOffset.length;
            }

        public Comparison compare(int x, int y)
            {
            // When sorting runs, getSize() must be at least axis.getLeafItemCount(), since
            // priorities are read by offset.
            int xOffset = chartIndexToOffset[x];
            int yOffset = chartIndexToOffset[y];
            
            // Only non-collapsed offsets are compared, so gaps in their priorities do no harm.
            // Equal priorities compare as EqualTo.
            int xPriority = getSortPriority(xOffset);
            int yPriority = getSortPriority(yOffset);
            
            if (xPriority > yPriority)
            	return Comparison.GreaterThan;
			if (xPriority < yPriority)
				return Comparison.LessThan;
			return Comparison.EqualTo;
            }

        public void swap(int x, int y)
            {
            int xOffset = chartIndexToOffset[x];
            int yOffset = chartIndexToOffset[y];
            
            // Both arrays change together so each stays the inverse of the other. In the example
            // above, priorities 2, 1, 0 on offsets 0, 2, 3 end as offsetToChartIndex [2, -1, 1,
            // 0].
            offsetToChartIndex[xOffset] = y;
            offsetToChartIndex[yOffset] = x;
            
            chartIndexToOffset[x] = yOffset;
            chartIndexToOffset[y] = xOffset;
            }
        }
    }
