package com.sytalin.chart.ui.iapi;

import com.sytalin.chart.ui.api.render.IChartRendererFactory;
import com.sytalin.chart.ui.internal.ChartTypeUIRegistry;

/**
 * Registry of known chart types
 */
public interface QChartTypeUIRegistry {
	/**
	 * Has a UI been registered for the specified chart type?
	 * 
	 * @param chartType the chart type
	 * @return <code>true</code> if and only if a UI has been registered for the specified chart type.
	 */
	public boolean hasRegisteredChartType (String chartType);
	
	/**
	 * Return the {@link IChartRendererFactory} associated with the specified chart type.
	 * 
	 * @param chartType the chart type
	 * @return the {@link IChartRendererFactory} associated with the specified chart type
	 * or null if there is none.
	 */
	public IChartRendererFactory getChartRendererFactory (String chartType);
	
	
	/**
	 * Factory class for creating {@link QChartTypeUIRegistry} instances
	 */
	public static class Factory {
		/**
		 * Return an instance of the {@link QChartTypeUIRegistry}.
		 * 
		 * @return an instance
		 */
		public static QChartTypeUIRegistry getInstance() {
			// ChartRenderer calls ChartTypeUIRegistry.instance() directly rather than going
			// through this Factory.
			return ChartTypeUIRegistry.instance();
		}
	}
}
