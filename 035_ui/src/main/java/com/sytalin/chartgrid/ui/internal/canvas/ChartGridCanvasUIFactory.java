/*
 * Creates ChartGridCanvasObjectUI instances through the generic class-based factory, returning one
 * only for QChartGridCanvasObject models and null for any other canvas object.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class ChartGridCanvasUIFactory extends GenericFactory<ChartGridCanvasObjectUI> implements
		ICanvasObjectUIFactory<ChartGridCanvasObjectUI>
{

	public ChartGridCanvasUIFactory()
	{
		super(ChartGridCanvasObjectUI.class);
	}

	@Override
	public ChartGridCanvasObjectUI createUIFor(XCanvasObject object)
	{
		if(object instanceof QChartGridCanvasObject)
			return create();
		return null;
	}

}
