/*
 * Surface chart type that combines the 3D chart and surface settings, whose factory builds
 * SurfaceChartType instances under the id 3DSurface.
 */
package com.sytalin.chart3d.core.api;

import com.sytalin.chart.core.api.IChartTypeFactory;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart3d.core.iapi.ChartTypeFactories;

public interface QSurfaceChartType extends I3dChartType, IHas3dSurface {
    IChartTypeFactory cFactory = new ChartTypeFactories.SurfaceChartFactory("3DSurface");
}
