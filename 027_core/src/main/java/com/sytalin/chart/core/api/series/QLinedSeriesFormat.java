package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IHasLine;

/**
 * This is an interface representing objects with line formats
 * 
 * 
 * 
 */
public interface QLinedSeriesFormat extends IHasLine.SingleMutable {

	/**
	 * gets the line style for this line format
	 * 
	 * @return An instance of {@link QSeriesLineStyle}
	 */
	public QSeriesLineStyle getLine();

}
