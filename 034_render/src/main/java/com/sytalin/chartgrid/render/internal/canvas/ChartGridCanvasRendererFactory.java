package com.sytalin.chartgrid.render.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.core.api.QChartLegendCanvasObject;
import com.sytalin.chartgrid.core.iapi.canvas.QDataMatrixCanvasObject;
import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.render.api.ICanvasObjectRenderer;
import com.dornelix.canvas.render.api.ICanvasObjectRendererFactory;

/**
 * Chooses a canvas renderer for three object types: chart grids, chart legends and data matrices.
 */
public class ChartGridCanvasRendererFactory implements ICanvasObjectRendererFactory {
	@Override
	public boolean canCreate(XCanvasObject object) {
		return object instanceof QChartGridCanvasObject
			|| (Object) object instanceof QDataMatrixCanvasObject
			|| object instanceof QChartLegendCanvasObject;
	}

	@Override
	public ICanvasObjectRenderer create(XCanvasObject object) {
		// The chart grid type is checked first, so an object matching more than one type gets the
		// chart grid renderer.
		if(object instanceof QChartGridCanvasObject) {
			return new ChartGridCanvasRenderer();
		} else if (object instanceof QChartLegendCanvasObject) {
			return new ChartLegendCanvasRenderer();
		} else if ((Object) object instanceof QDataMatrixCanvasObject) {
			return new DataMatrixCanvasObjectRenderer();
		}
		// Only reached for objects that canCreate rejects.
		return null;
	}

}
