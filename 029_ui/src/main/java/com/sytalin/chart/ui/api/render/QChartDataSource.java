/*
 * Supplies a renderer with indexed values and labels, addressed by series index, point index and
 * value index.
 */
package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.core.api.IHasAxisBoundsInfo;

/**
 * This interface defines the methods implemented by classes which provide
 * data for QChartRenderer
 */
public interface QChartDataSource {

	public int getSeriesCount();
	public int getPointCount();
	public double getValueAt(int aSrcIndex, int aPtIndex, int aValIndex);
	public String getPointLabel(int aPtIndex);
    public String getSeriesLabel(int aSrcIndex);
	public String getValueLabel(int aSrcIndex, int aPtIndex, int aValIndex);
	String getValueLabel(int aSrcIndex, int aPtIndex);
	String getExpressionLabel(int aSrcIndex, int aPtIndex);
	IHasAxisBoundsInfo getAxisBoundsInfo();
	

	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one, so compare
	 * against this constant rather than a sentinel of your own.
	 */
	public static final double cHoleValue = Double.MIN_VALUE;
}
