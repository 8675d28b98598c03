package com.sytalin.chart.core.api;

/**
 * An interface describing an object with bounds information for its chart axes.
 */
public interface IHasAxisBoundsInfo
{		
	/**
	 * Returns a range of the given axis common to the entire chart.
	 * @param axis the axis to examine
	 * @return a range of the given axis common to the entire chart
	 */
	public AxisBounds getAxisBounds(AxisIdentifier axis);
	
	/**
	 * A lower and an upper bound for a chart axis.
	 */
	public static class AxisBounds
	{	
		/**
		 * The lower bound of this range.
		 */
		public double lowerBound;
		
		/**
		 * The upper bound of this range.
		 */
		public double upperBound;
		
		/**
		 * Creates a new range with the specified bounds.
		 * 
		 * @param lowerBound The lower bound of this range.
		 * @param upperBound The upper bound of this range.
		 */
		public AxisBounds(double lowerBound, double upperBound)
		{
			// Stored as given. Nothing checks that lowerBound is no greater than upperBound, and
			// both fields stay publicly writable.
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
		}
	}
}
