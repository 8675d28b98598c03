package com.sytalin.chart.core.api.series;

import com.sytalin.chart.core.internal.Line;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.iapi.factory.GenericFactory;

/**
 * This is an interface to represent the style of the line draw in a series
 * 
 * 
 * 
 */
public interface QSeriesLineStyle extends XDrawLineStyle {
	/**
	 * Shared factory. The only implementation type named here is the internal Line class.
	 */
	public static final IFactory<QSeriesLineStyle> cFactory = GenericFactory.create( "QSeriesLineStyle", Line.class);
}
