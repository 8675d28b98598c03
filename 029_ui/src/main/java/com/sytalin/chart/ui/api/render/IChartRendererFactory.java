/*
 * Describes one plugin-referenced renderer type by its icon, name and chart type, and builds
 * renderers for it; being Comparable lets factories be sorted.
 */
package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.ui.api.QChartContext;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.Icon;

public interface IChartRendererFactory extends IPluginReferencable, Comparable<IChartRendererFactory> {

	Icon getIcon();
	String getName();
	IChartType getType();
	IChartRenderer createChartRenderer(IChartType iChartType, QChartContext aContext);

}
