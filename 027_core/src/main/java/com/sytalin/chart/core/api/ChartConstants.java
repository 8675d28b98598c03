package com.sytalin.chart.core.api;

/**
 * ChartConstants contains useful selected constants for this charting API.
 */
public class ChartConstants
{
	/**
	 * A marker value for holes in chart data.  It is the smallest positive double value.
	 */
	public static final double cHoleValue = 4.9e-324;
	
	/**
	 * A value indicating that a point index has not been specified.
	 */
	public static final int cPointUnspecified = -1; 
}
