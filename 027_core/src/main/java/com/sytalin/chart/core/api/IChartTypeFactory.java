package com.sytalin.chart.core.api;

import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.factory.IFactory;

/**
 * IChartTypeFactory is a factory for creating IChartType Objects.
 */
public interface IChartTypeFactory extends IFactory<IChartType>, IConfigurable
{
}
