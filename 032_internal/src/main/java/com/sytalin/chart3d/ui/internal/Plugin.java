/*
 * Registers display labels for six 3D chart properties when the plugin starts, and removes them
 * when it stops. start looks up two localized group names, then registers each property with a
 * label, one of those groups, a flag and a number. stop unregisters the same six properties, so
 * the two lists must stay in step.
 */
package com.sytalin.chart3d.ui.internal;

import com.sytalin.chart3d.core.api.I3dBarType;
import com.sytalin.chart3d.core.api.IHas3dSurface;
import com.sytalin.chart3d.core.api.QScatter3dPlotType;
import com.dornelix.framework.IPlugin;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

public class Plugin extends IPlugin.Adapter
{
	public void start() throws Exception
	{
		// The two bar spacing properties go under the general chart group; the scatter line and
		// surface properties go under the 3D chart group.
		String lGroupChart = Messages.getString("Plugin_Chart_grouping"); //$NON-NLS-1$
		String lGroup3dChart = Messages.getString("Plugin_3DChart_grouping"); //$NON-NLS-1$

		XPropertyLabelRegistry.cInstance.register(I3dBarType.pointSpacing, Messages.getString("Plugin_PointGap_label"), //$NON-NLS-1$
			lGroupChart, true, 11);
		XPropertyLabelRegistry.cInstance.register(I3dBarType.seriesSpacing, Messages.getString("Plugin_SeriesSpacing_label"), //$NON-NLS-1$
			lGroupChart, true, 10);
		XPropertyLabelRegistry.cInstance.register(QScatter3dPlotType.showDropScatterLines, Messages.getString("Plugin_ShowDropScatterLines_label"), //$NON-NLS-1$
			lGroup3dChart, true, 6);
		XPropertyLabelRegistry.cInstance.register(IHas3dSurface.contoured, Messages.getString("Plugin_Contoured_label"), lGroup3dChart, //$NON-NLS-1$
			true, 4);
		XPropertyLabelRegistry.cInstance.register(IHas3dSurface.solidSurface, Messages.getString("Plugin_SolidSurface_label"), //$NON-NLS-1$
			lGroup3dChart, true, 5);
		XPropertyLabelRegistry.cInstance.register(IHas3dSurface.zoned, Messages.getString("Plugin_Zoned_label"), lGroup3dChart, true, 7); //$NON-NLS-1$
	}

	@Override
	public void stop() throws Exception
	{
		// Each property key registered in start is removed here. A property added to start without
		// a matching line here would stay registered after stop.
		XPropertyLabelRegistry.cInstance.unregister(I3dBarType.pointSpacing);
		XPropertyLabelRegistry.cInstance.unregister(I3dBarType.seriesSpacing);
		XPropertyLabelRegistry.cInstance.unregister(QScatter3dPlotType.showDropScatterLines);
		XPropertyLabelRegistry.cInstance.unregister(IHas3dSurface.contoured);
		XPropertyLabelRegistry.cInstance.unregister(IHas3dSurface.solidSurface);
		XPropertyLabelRegistry.cInstance.unregister(IHas3dSurface.zoned);
	}

	public String getId()
	{
		// Returns the same constant identifier on every call.
		return "com.sytalin.chart3d.ui"; //$NON-NLS-1$
	}

}
