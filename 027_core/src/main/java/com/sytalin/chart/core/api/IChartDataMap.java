package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * An IChartDataMap represents a mapping of offsets within a chart definition to their actual
 * position within the data for the chart.  For example, A chart with three data points might
 * specify that data point 2 maps to position 5 from the start of the array.  This can be used
 * to represent charts which are in reverse order, etc.
 * 
 * An IChartDataMap knows whether it is able to remap its indices.  Some maps are fixed and never
 * will be remapped (e.g. a map created for Axis Thickness).
 * 
 * This is an internal interface which should never be exposed to UI layer directly.
 */
public interface IChartDataMap extends INotifier
{
	/**
	 * Maps an offset in the viewable data structure into an offset in the raw data array.
	 * @param chartIndex The desired index in the viewable data structure
	 * @return the offset in the raw data array.
	 */
	public int mapChartIndexToDataOffset(int chartIndex);
	
	/**
	 * Maps an offset in the raw data structure into an offset in the viewable data array.
	 * @param dataOffset The desired index in the raw data structure
	 * @return the offset in the viewable data array.
	 */
	public int mapDataOffsetToChartIndex(int dataOffset);
	
	/**
	 * Remaps one index to another.
	 * @param oldIndex The index to remap.
	 * @param newIndex The new index.
	 */
	public void remapChartIndices(int oldIndex, int newIndex);
	
	/**
	 * Resets the order of the chart offsets into the default order.
	 */
	public void resetOrder();
	
	/**
	 * Returns true if this IChartDataMap can be remapped.  Some maps are fixed, for example
	 * a map specifying thickness values for an axis (lowest, highest) cannot be remapped.
	 * @return true if this IChartDataMap can be remapped.
	 */
	public boolean canRemap();
	
	/**
	 * Listener for this class.
	 */
	public interface Listener extends IListener
	{
		/**
		 * Notifies that the mapping of this data changed.
		 * @param sender The dataMap calling this method.
		 */
		public void mappingChanged(IChartDataMap sender);
	}
}
