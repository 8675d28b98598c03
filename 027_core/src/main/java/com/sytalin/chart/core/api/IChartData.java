package com.sytalin.chart.core.api;

import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.numberformat.INumberFormat;

/**
 * An internal interface for providing chart data to the UI layer.
 */
public interface IChartData
{
	/**
	 * Returns the number of point indices in the data.  Some of these may be hidden.
	 * @return the number of point indices in the data.  Some of these may be hidden.
	 */
	public int getPointIndexCount();
	
	/**
	 * Returns the number of series indices in the data.  Some of these may be hidden.
	 * @return the number of series indices in the data.  Some of these may be hidden.
	 */
	public int getSeriesIndexCount();
	
	/**
	 * Returns the value at the indicated series and point indices.
	 * @param series The desired series index
	 * @param point The desired point index
	 * @return the value at the indicated series and point indices.
	 */
	public double getValueAt(int series, int point);
	
	/**
	 * Returns the number format for a value at the indicated series and point indices.
	 * @param series The desired series index
	 * @param point The desired point index
	 * @return the number format for a value at the indicated series and point indices.
	 */
	public INumberFormat.Single getFormatAt(int series, int point);
	
	/**
	 * Returns the value of an expression evaluated at a certain series and point index.  Note
	 * that if an expression is constant, it will return the same value for any inputs of point and
	 * series index.
	 * @param expression The expression to evaluate
	 * @param series The desired series index
	 * @param point The desired point index
	 * @return the value of an expression evaluated at a certain series and point index.
	 */
	public String evaluateExpression(QFormattedExpression expression, int series, int point);
	
	/**
	 * Returns the label for this indicated series.
	 * @param series The desired series index
	 * @return the label for this indicated series.
	 */
	public String getSeriesLabel(int series);
	
	/**
	 * Returns the label for this indicated point.
	 * @param point The desired point index
	 * @return the label for this indicated point.
	 */
	public String getPointLabel(int point);
}
