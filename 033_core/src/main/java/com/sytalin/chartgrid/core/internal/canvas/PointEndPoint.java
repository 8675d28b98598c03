/*
 * Chart line end point anchored at one offset of the chart's point axis. The offset is stored in
 * rowOffset, reported as the point index, while the series index is always -1; changes are posted
 * as IntValueChange.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.dornelix.general.core.iapi.change.IntValueChange;

public class PointEndPoint extends AbstractOffsetEndPoint {

	
	/**
	 * Offset on the point axis; the no-arg constructor sets -1.
	 */
	int rowOffset;
	public PointEndPoint() {
		this(0, 0, -1);
	}

	public PointEndPoint(int row, int column, int point) {
		super(row, column);
		rowOffset = point;
	}

	@Override
	protected boolean checkEndPointVisible() {
		// True only when a point axis exists and reports this offset as collapsed.
		if (getAxis() != null && getAxis().isOffsetCollapsed(rowOffset))
			return true;
		return false;
	}
	
	@Override
	public String getType() {
		return "AxisLabelLineEndPoint";
	}
	
	@Override
	public int getPointIndex() {
		return rowOffset;
	}

	@Override
	public int getSeriesIndex() {
		return -1;
	}

	@Override
	protected int getOffset() {
		return rowOffset;
	}

	@Override
	protected void setOffset(int offset) {
		// The new offset is applied through a posted IntValueChange instead of being assigned
		// directly.
		new IntValueChange(rowOffset, offset) {
			@Override
			protected void set(int val) {
				rowOffset = val;
			}
		}.post();
	}

	@Override
	protected QChartGridAxis getAxis() {
		return getChart() != null ? getChart().getPointAxis() : null;
	}
	
}
