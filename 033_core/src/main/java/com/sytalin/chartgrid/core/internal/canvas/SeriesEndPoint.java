/*
 * Chart line end point anchored at one offset of the chart's series axis. columnOffset is reported
 * as the series index while the point index is always -1, and offset changes are posted as
 * IntValueChange. isAxisPoint is saved under the "axis-point" XML tag and chooses between two type
 * strings.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.IntValueChange;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.List;

public class SeriesEndPoint extends AbstractOffsetEndPoint {

	/**
	 * Offset on the series axis; the no-arg constructor sets -1.
	 */
	protected int columnOffset;
	protected boolean isAxisPoint;

	public SeriesEndPoint() {
		super(0, 0);
		columnOffset = -1;
		isAxisPoint = false;
	}

	public SeriesEndPoint(int row, int column, int columnOffset, boolean isAxisPoint) {
		super(row, column);
		this.columnOffset = columnOffset;
		this.isAxisPoint = isAxisPoint;
	}

	@Override
	protected boolean checkEndPointVisible() {
		// True only when a series axis exists and reports this offset as collapsed.
		if (getAxis() != null && getAxis().isOffsetCollapsed(columnOffset))
			return true;
		return false;
	}

	@Override
	public int getPointIndex() {
		return -1;
	}

	@Override
	public int getSeriesIndex() {
		return columnOffset;
	}

	@Override
	protected int getOffset() {
		return columnOffset;
	}

	@Override
	protected void setOffset(int offset) {
		// Posted as an IntValueChange, which applies the new offset through set.
		new IntValueChange(columnOffset, offset) {
			@Override
			protected void set(int val) {
				columnOffset = val;
			}
		}.post();
	}

	@Override
	protected QChartGridAxis getAxis() {
		return getChart() != null ? getChart().getSeriesAxis() : null;
	}
	
	/**
	 * Boolean tag with default false, the same value the no-arg constructor gives isAxisPoint.
	 */
	private static final XMLTag cIsAxisTag = new XMLBooleanTag("axis-point", false);
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cIsAxisTag);
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == cIsAxisTag)
			return isAxisPoint;
		else
			return super.getXMLTagValue(tag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object val) {
		if (tag == cIsAxisTag)
			isAxisPoint = (Boolean) val;
		else
			super.setXMLTagValue(tag, val);
	}

	@Override
	public String getType() {
		// Example: isAxisPoint true gives "AxisLabelLineEndPoint", false gives
		// "ChartLegendLineEndPoint".
		return isAxisPoint ? "AxisLabelLineEndPoint" : "ChartLegendLineEndPoint";
	}
	
}
