/*
 * Extends the chart definition with mutable state: a replaceable series list, a canSetProperties
 * query, and per-axis and per-series state lookups. Anonymous properties come from
 * IHasAnonymousProperties.
 */
package com.sytalin.chart.core.api.charttypes;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.axis.QAxisState;
import com.sytalin.chart.core.api.series.QSeriesList;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;

public interface QChartState extends QChartDefinition, IHasAnonymousProperties {
	public final static int cMaxNumberRangeAxes = 10;
	
	/**
	 * sets a new series list
	 * @param value
	 */
	public void setSeriesList ( QSeriesList value );

	public QSeriesList getSeriesList ( );

	public boolean canSetProperties ( );

	public QAxisState getAxisState ( AxisIdentifier axisIdentifier );

	/**
	 * Series are addressed by integer index here, while axes are addressed by AxisIdentifier.
	 */
	public QSeriesState getSeriesState ( int seriesIndex );
}
