package com.sytalin.chart.core.api;

import com.sytalin.chart.core.iapi.charttypes.ChartTypeFactoryRegistry;
import com.dornelix.general.core.api.factory.IFactoryRegistry;

/**
 * QChartTypeFactoryRegistry is a registry for IChartTypeFactory instances.
 */
public interface QChartTypeFactoryRegistry extends IFactoryRegistry<IChartType>
{
	/**
	 * The registry instance.
	 */
	public static final QChartTypeFactoryRegistry cInstance = ChartTypeFactoryRegistry.instance();

	/**
	 * Retrieves the default IChartType.
	 * @return the default IChartType.
	 */
	public IChartType getDefaultChartType();

	/**
	 * Retrieves the full list of all valid ChartTypes.
	 * @return the full list of all valid ChartTypes.
	 */
	public IChartType[] getChartTypes();
	
	/**
	 * Retrieves the corresponding ChartType, by name.
	 * @param chartType The chart type to retrieve.
	 * @return the corresponding ChartType, by name.
	 */
	public IChartType getChartType(String chartType);
}
