package com.sytalin.chartgrid.ui.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.ui.api.render.QChartRenderer;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.ui.internal.ChartGridAxisBoundsComputer;

/**
 * An interface for the chartgrid axis bounds computer.
 * 
 */
public interface QAxisBoundsComputer
{
	public static class Factory
	{
		/**
		 * Always returns a new ChartGridAxisBoundsComputer bound to the given chart grid and
		 * renderer.
		 */
		public QAxisBoundsComputer create(QChartGrid chartgrid, QChartRenderer renderer)
		{
			return new ChartGridAxisBoundsComputer(chartgrid, renderer);
		}
	}
    /**
     * Interface fields are implicitly static and final, so this shared factory cannot be replaced
     * at run time.
     */
    public static Factory cFactory = new Factory();

	/**
	 * Returns the axis bounds for the given axis at the given offset.
	 * @param axisIdentifier Axis to compute
	 * @param offsetX - X offset from the active cell
	 * @param offsetY - Y offset from the active cell
	 * @return AxisBounds The bounds for the given axis.
	 */
	public IHasAxisBoundsInfo.AxisBounds getAxisBounds(AxisIdentifier axisIdentifier, int offsetX, int offsetY);

	public void clear();
}
