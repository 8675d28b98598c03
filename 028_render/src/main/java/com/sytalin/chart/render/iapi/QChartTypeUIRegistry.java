/*
 * Answers, for a chart type id, whether that type is registered and which renderer factory draws
 * it, with Factory.getInstance returning ChartTypeUIRegistry.instance().
 */
package com.sytalin.chart.render.iapi;

import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.internal.ChartTypeUIRegistry;

public interface QChartTypeUIRegistry
{
	public static class Factory
	{
		public static QChartTypeUIRegistry getInstance()
		{
			return ChartTypeUIRegistry.instance();
		}
	}

	public boolean hasRegisteredChartType(String id);
	public IChartRendererFactory getChartRendererFactory(String id);
}
