package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;

/**
 * An IChartOffsetFilter is used to specify filtered data ranges, so that only a certain subset of
 * data is considered when performing data calculations (or indeed, displayed).
 */
public interface IChartOffsetFilter extends INotifier
{
	/**
	 * Returns true if this should be included in the data, false otherwise.
	 * @param index The index to check.
	 * @return true if this should be included in the data, false otherwise.
	 */
	public boolean accept(int index);
	
	/**
	 * Gets the total number of elements in this data set, both rejected and accepted.  Therefore,
	 * point filtering will return the non-filtered number of points.  Series filtering will return
	 * the number of series.
	 * @return the total number of elements
	 */
	public int getTotalCount();
	
	/**
	 * An IChartOffsetFilter that accepts all values up to a certain count.
	 */
	public static class AcceptAllFilter extends AbstractNotifier implements IChartOffsetFilter
	{
		/**
		 * Only reported through getTotalCount. accept never consults it.
		 */
		private int count;
		
		public AcceptAllFilter(int count)
		{
			this.count = count;
		}
		
		/**
		 * Accepts every index, including negative ones or ones at or beyond count.
		 */
		public boolean accept(int offset)
		{
			return true;
		}

		public int getTotalCount()
		{
			return count;
		}
	}
	
	/**
	 * Listening interface for an IChartOffsetFilter.
	 */
	public interface Listener extends IListener
	{
		/**
		 * Notifies of a change in this filter.
		 * @param sender The filter calling this method.
		 */
		public void filterChanged(IChartOffsetFilter sender);
	}
}
