package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.IHasLegendLayout;
import com.sytalin.chart.core.api.QChartSymbol;
import com.sytalin.chart.core.api.TitlePosition;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.core.iapi.property.XXMLTagRegistry;
import com.dornelix.general.core.iapi.xml.XMLableRegistry;

/**
 * Plug-in
 */
public class Plugin extends IPlugin.Adapter {

	/**
	 * Plug-in id
	 */
	public final static String PLUGIN_ID = "com.sytalin.chart.core";
	
	//Local Plug-in
	private static Plugin plugin;
	
	/**
	 * Plugin Constructor
	 */
	public Plugin() {
		super();
		// Every construction replaces the shared instance. getDefault() returns the most recently
		// created plugin, or null before any exists.
		plugin = this;
	}

	/**
	 * The enumerations chart, axis and series properties hold, registered under their class names.
	 */
	private static final Class<?>[] cPropertyEnums = { I2dChartType.Orientation.class, IHasDataLabels.LabelLayout.class,
			IHasAutoGradient.GradientDirection.class, IHasSeriesType.SeriesType.class, QNumberAxisFormat.LogTickStyle.class,
			TitlePosition.class, IHasLegendLayout.LegendLayout.class };

	private static final String cAxisTitle = "com.sytalin.chart.core.QAxisTitle"; //$NON-NLS-1$
	private static final String cSeriesState = "com.sytalin.chart.core.QSeriesState"; //$NON-NLS-1$
	private static final String cPointFormat = "com.sytalin.chart.core.PointFormat"; //$NON-NLS-1$

	/**
	 * Names the value types that chart states keep among their properties, so that charts can be
	 * written and read back: the enumerations, axis titles, series states, point formats and chart
	 * symbols.
	 */
	@Override
	public void start() throws Exception {
		for (Class<?> type : cPropertyEnums) {
			XXMLTagRegistry.cInstance.register(type, type.getName());
		}
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.register(cAxisTitle, AxisTitle.class);
		registry.register(cSeriesState, SeriesState.class);
		registry.register(cPointFormat, SeriesState.PointFormat.class);
		registry.registerRegistry(ChartSymbolFactoryRegistry.instance().getRegistryName(), QChartSymbol.cRegistry);
	}

	@Override
	public void stop() throws Exception {
		for (Class<?> type : cPropertyEnums) {
			XXMLTagRegistry.cInstance.unregister(type);
		}
		XMLableRegistry registry = XMLableRegistry.instance();
		registry.unregister(cAxisTitle);
		registry.unregister(cSeriesState);
		registry.unregister(cPointFormat);
		registry.unregister(ChartSymbolFactoryRegistry.instance().getRegistryName());
	}

	/**
	 * Get the default Plugin
	 * @return Plugin
	 */
	public static Plugin getDefault() {
		return plugin;
	}
	
	/**
	 * Get the plug-in ID
	 * @return plug-in id
	 */
	public String getId() {
		return PLUGIN_ID;
	}
}
