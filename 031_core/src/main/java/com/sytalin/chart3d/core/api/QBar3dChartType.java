package com.sytalin.chart3d.core.api;

import com.sytalin.chart.core.api.IChartTypeFactory;
import com.sytalin.chart3d.core.iapi.ChartTypeFactories;

/**
 * A 3D bar chart type with surface settings.
 */
public interface QBar3dChartType extends I3dBarType, IHas3dSurface {
    /**
     * Produces Sitraka3DType.Bar3dChartType instances under the id "3DBar".
     */
    IChartTypeFactory cFactory = new ChartTypeFactories.BarChartFactory("3DBar");
}
