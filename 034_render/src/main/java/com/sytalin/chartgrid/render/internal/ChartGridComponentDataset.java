package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.render.api.QAxisBoundsComputer;

/**
 * Cell dataset that answers axis bounds through the shared computer, so cells with matching
 * scaling items get the same axis range.
 */
public final class ChartGridComponentDataset extends ChartGridDataset implements IHasAxisBoundsInfo {
	QAxisBoundsComputer computer;
	
	/**
	 * Constructor
	 * 
	 * @param grid parent of this data
	 * @param row row of grid
	 * @param column column of grid
	 * @param computer computer providing the axis bounds
	 */
	public ChartGridComponentDataset(QChartGrid grid, int row, int column, QAxisBoundsComputer computer) {
		super(grid, row, column);
		this.computer = computer;
	}
	
	@Override
	public AxisBounds getAxisBounds(AxisIdentifier axisId) {
		return computer.getAxisBounds(axisId, row, column);
	}

}
