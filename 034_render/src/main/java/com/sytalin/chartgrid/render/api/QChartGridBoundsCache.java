/*
 * Gives one bounds cache per chart grid together with the axis bounds computer that cache holds.
 * The static factory constant is the internal ChartGridBoundsCache factory, so get returns the
 * cache already stored on the grid or builds one.
 */
package com.sytalin.chartgrid.render.api;

import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.render.internal.ChartGridBoundsCache;

public interface QChartGridBoundsCache {

	public abstract QChartGrid getChartGrid();

	// ----------------------------------------------------------------------------
	public static final Factory cFactory = new ChartGridBoundsCache.Factory();

	public abstract QAxisBoundsComputer getBoundsComputer();

	// ============================================================================
	public static interface Factory {
		public abstract QChartGridBoundsCache get(QChartGrid chart);
	}
}
