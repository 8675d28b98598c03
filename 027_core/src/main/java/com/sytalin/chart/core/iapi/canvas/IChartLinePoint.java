/*
 * Declares a chart line point that exposes its underlying XLinePoint and clones as the same
 * interface.
 */
package com.sytalin.chart.core.iapi.canvas;

import com.dornelix.canvas.core.api.line.XLinePoint;
import com.dornelix.canvas.core.iapi.line.ILinePointDelegate;

public interface IChartLinePoint extends ILinePointDelegate {
	public XLinePoint getLinePoint();

	public IChartLinePoint clone();
}
