package com.sytalin.chart2d.ui.internal;

/**
 * 	BatchedUpdatePlot is implemented by any Plot that has an "inBatchUpdate"
 * 		flag, which enables batched change notification.
 */
public interface BatchedUpdatePlot
{
	/**
	 * 	Returns whether the BatchedUpdatePlot is in "batched update" mode or not.  
	 * 		Multiple setXXX() can be batched together while in this mode, where change 
	 * 		listeners will only be notified when this flag is cleared.  This enabled 
	 * 		large speed optimizations when series are quickly swapped out from a chart, 
	 * 		where the natural approach to replace the corresponding series one at a 
	 * 		time could result in some very inefficient and uneeded intermediate states
	 * 		for the Plot and chart effect.   This value should be "turned off" and then
	 * 		"on" around setXXX() commands being invoked to the BatchedUpdatePlot.
	 * 
	 * @return boolean - Whether in batch update mode or not
	 */
	public abstract boolean isInBatchUpdate();

	/**
	 * 	Sets the "inBatchUpdate" flag for this Plot.  Multiple setXXX() can be 
	 * 		batched together while in this mode, where change listeners will only 
	 * 		be notified when this flag is cleared.  This enabled large speed
	 * 		optimizations when series are quickly swapped out from a chart, 
	 * 		where the natural approach to replace the corresponding series one at 
	 * 		a time could result in some very inefficient and uneeded intermediate 
	 * 		states for the Plot and chart effect.  This value should be "turned off" 
	 * 		and then "on" around setXXX() commands being invoked to this Plot.
	 * 
	 * @param inBatchUpdate set the batched update indicator for this Plot
	 */
	public abstract void setInBatchUpdate(boolean inBatchUpdate);
}
