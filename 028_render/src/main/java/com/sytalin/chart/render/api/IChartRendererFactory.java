package com.sytalin.chart.render.api;

import com.sytalin.chart.core.api.IChartType;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import javax.swing.Icon;

/**
 * Factory interface for creating chart renderer objects.
 */
public interface IChartRendererFactory extends IPluginReferencable, Comparable<IChartRendererFactory> {

    /**
     * Gets an icon associated with this factory.
     *
     * @return Icon associated with this factory of renderers or <code>null</code>, if this factory
     *     is associated with no icon.
     */
    Icon getIcon();


    /**
     * Gets the user friendly name associated with this factory.
     *
     * @return User friendly name for the renderer.
     */
    String getName();


    /**
     * Gets the type of chart that the factory creates renderers for.
     *
     * @return Chart type that the renderers of this factory render.
     */
    IChartType getType();


    /**
     * Create a chart renderer
     *
     * @param chartType Chart type that the chart renderer is to render.
     * @param definition The chart definition to use for this renderer
     *
     * @return A chart renderer of the requested type.
     */
    IChartRenderer createChartRenderer(IChartType chartType, QChartContext definition);
}
