/*
 * Read-only queries for a special series' format, marker, label and visibility. Unlike its
 * neighbours, this interface declares no descriptors or setters.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.chart.core.api.series.ISeriesFormat;

public interface IHasSpecialSeries {
	public ISeriesFormat getSpecialSeriesFormat ( );

	public abstract int getSpecialSeriesMarker ( );

	public abstract String getSpecialSeriesLabel ( );
	
	public abstract boolean isShowSpecialSeries ( );
}
