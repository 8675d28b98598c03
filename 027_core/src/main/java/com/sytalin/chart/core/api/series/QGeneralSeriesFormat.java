package com.sytalin.chart.core.api.series;

import com.dornelix.general.core.api.property.IHasBackground;

/**
 * This is an interface to handle general formatting of a series
 * 
 * 
 * 
 */
public interface QGeneralSeriesFormat extends ISeriesFormat, IHasSeriesOutlineProperties.Single, QHasMultiAxisSeriesProperties, IHasBackground.SingleMutable {

	/**
	 * Returns the index of the axis used by the formatted series
	 */
	@Override
	public int getAxisIndex();

}
