/*
 * Ribbon chart type that combines the 3D chart and surface settings, built by a factory that
 * returns a new RibbonChartType on each create.
 */
package com.sytalin.chart3d.core.api;

import com.sytalin.chart.core.api.IChartTypeFactory;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart3d.core.iapi.ChartTypeFactories;

public interface QRibbonChartType extends IHas3dSurface, I3dChartType {
    IChartTypeFactory cFactory = new ChartTypeFactories.RibbonChartFactory("3DRibbon");
}
