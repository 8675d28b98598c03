package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.adaptable.IAdaptable;

/**
 * This is an interface handling the formatting of a series
 * 
 * 
 * 
 */
public interface ISeriesFormat extends IAdaptable, IHasSeriesProperties.Single {

	/**
	 * Returns a boolean to represent if the series format is of type point
	 * 
	 * @return true if it is, false otherwise
	 */
	public boolean isPointFormat();

}
