/*
 * Declares how numeric axis bounds are looked up for one grid cell and how they are dropped. The
 * shared factory's create always builds a ChartGridAxisBoundsComputer over the given grid and
 * renderer, and callers call clear once the data behind the bounds has changed.
 */
package com.sytalin.chartgrid.render.api;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.render.internal.ChartGridAxisBoundsComputer;

public interface QAxisBoundsComputer {
	// ============================================================================
	public static final Factory cFactory = new Factory();

	public class Factory {
		public QAxisBoundsComputer create(QChartGrid chart, QChartRenderer renderer) {
			return new ChartGridAxisBoundsComputer(chart, renderer);
		}
	}

	// ============================================================================
	public IHasAxisBoundsInfo.AxisBounds getAxisBounds(AxisIdentifier axisId, int row, int col);

	public void clear();
}
