package com.sytalin.chart.core.api;

import com.sytalin.chart.core.internal.ChartDataMapFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactoryRegistry;

/**
 * QChartDataMapRegistry is a registry of factories for IPersistentChartDataMap instances.
 */
public interface QChartDataMapRegistry extends IFactoryRegistry<IPersistentChartDataMap>
{
	/**
	 * The QChartDataMapRegistry instance.
	 */
	public static final QChartDataMapRegistry cInstance = ChartDataMapFactoryRegistry.instance();

	/**
	 * Retrieves the IChartDataMap capable of performing identity mapping.
	 * @return the IChartDataMap capable of performing identity mapping.
	 */
	public IPersistentChartDataMap getIdentityMap();
}
