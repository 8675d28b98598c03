/*
 * Picks a renderer by the chart type's type string: ribbon, scatter, or a shared grid renderer for
 * both bar and surface, then hands it the chart context.
 */
package com.sytalin.chart3d.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.iapi.AbstractChartRendererFactory;

public class SitrakaDataHandlerFactory extends AbstractChartRendererFactory {

	public IChartRenderer createChartRenderer(IChartType type,
			QChartContext chart) {
		IChartRenderer dataHandler = null;
		String typeString = type.getType();
		
		if (typeString.equals("3DRibbon")) { //$NON-NLS-1$
			dataHandler = new SitrakaRibbonedRenderer();
		} else if (typeString.equals("3DScatter")) { //$NON-NLS-1$
			dataHandler = new Sitraka3dPointRenderer();
		} else if (typeString.equals("3DBar") || typeString.equals("3DSurface")) { //$NON-NLS-1$ //$NON-NLS-2$
			dataHandler = new Sitraka3dGridRenderer();
		}
		 
		// Unrecognised type strings yield null without a definition being set.
		if (dataHandler != null )
			dataHandler.setDefinition(chart);
		return dataHandler;
	}
}
