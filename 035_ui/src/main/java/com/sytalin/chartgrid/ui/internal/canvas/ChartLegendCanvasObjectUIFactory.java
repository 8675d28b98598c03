/*
 * Supplies legend canvas object UIs through the generic factory. A UI is created only for legend
 * canvas objects, and every other object yields null.
 */
package com.sytalin.chartgrid.ui.internal.canvas;

import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartLegendCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.ICanvasObjectUIFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;

public class ChartLegendCanvasObjectUIFactory extends GenericFactory<ChartLegendCanvasObjectUI> implements
		ICanvasObjectUIFactory<ChartLegendCanvasObjectUI> {
	public ChartLegendCanvasObjectUIFactory() {
		super(ChartLegendCanvasObjectUI.class);
	}

	public ChartLegendCanvasObjectUI createUIFor(XCanvasObject object) {
		// The type test decides whether this factory handles the object; create() builds a
		// ChartLegendCanvasObjectUI through GenericFactory.
		if (object instanceof QInternalChartLegendCanvasObject) {
			return create();
		} else {
			return null;
		}
	}
}
