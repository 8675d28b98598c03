/*
 * Chart line end point tied to one data cell through a QNodeCoordinate rather than to stored
 * offsets. Every index is worked out on each call by asking the matching chart axis for the
 * coordinate's offset, giving -1 while the coordinate is invalid. wire registers a listener that
 * removes the line when the coordinate is about to become invalid, and unwire removes it again.
 * The coordinate is saved and restored through the "coordinate" XML tag.
 */
package com.sytalin.chartgrid.core.internal.canvas;

import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.List;

public class SeriesPointEndPoint extends AbstractChartLineEndPoint implements QChartLineEndPoint, IXMLable, Cloneable {

	/**
	 * Cell this end point follows; set by the constructor or by the XML tag.
	 */
	protected QNodeCoordinate coordinate;
	
	QNodeCoordinate.Listener listener;
	/**
	 * Makes a new listener each time; unlisten removes only the most recent one, so wire and
	 * unwire are expected to alternate.
	 */
	private void listen(){
		listener = new QNodeCoordinate.ListenerAdapter(){
			@Override
			public void nodeCoordinateWillInvalidate(QNodeCoordinate sender) {
				removeLine();
			}
		};
		coordinate.addListener(listener);
	}
	
	private void unlisten(){
		if (coordinate != null && listener != null)
			coordinate.removeListener(listener);
	}
	
	public SeriesPointEndPoint() {
		this(null);
	}

	/**
	 * Stores the coordinate only; the listener is not added until wire runs.
	 */
	public SeriesPointEndPoint(QNodeCoordinate coord) {
		coordinate = coord;
	}
	
	@Override
	protected void unwire() {
		unlisten();
		super.unwire();
	}
	
	@Override
	protected void wire() {
		super.wire();
		listen();
	}

	protected QProjection getProjection() {
		return chart != null ? chart.getProjection() : null;
	}
	
	/**
	 * Visible only when both indices are non-negative and the projection does not report the cell
	 * as collapsed; an invalid coordinate gives -1 and so false.
	 */
	@Override
	protected boolean checkEndPointVisible() {
		int rowIndex = getPointIndex();
		int colIndex = getSeriesIndex();
		if (colIndex >= 0 && rowIndex >= 0 && !getProjection().isCellCollapsed(rowIndex, colIndex))
			return true;
		return false;
	}
	
	@Override
	public int getPointIndex() {
		// Converts the coordinate through the point axis; the four index getters differ only in
		// which axis they ask.
		if (coordinate.isValid())
			return chart.getPointAxis().getOffsetForCoordinate(coordinate.getCoordinate(null));
		else 
			return -1;
	}

	@Override
	public int getSeriesIndex() {
		if (coordinate.isValid())
			return chart.getSeriesAxis().getOffsetForCoordinate(coordinate.getCoordinate(null));
		else 
			return -1;
	}

	@Override
	public int getColumnIndex() {
		if (coordinate.isValid())
			return chart.getColumnAxis().getOffsetForCoordinate(coordinate.getCoordinate(null));
		else 
			return -1;
	}

	@Override
	public int getRowIndex() {
		if (coordinate.isValid())
			return chart.getRowAxis().getOffsetForCoordinate(coordinate.getCoordinate(null));
		else 
			return -1;
	}
	
	@Override
	public AbstractChartLineEndPoint clone() {
		// Relies on the superclass clone; the listener and coordinate fields are not replaced
		// here.
		SeriesPointEndPoint result = (SeriesPointEndPoint) super.clone();
		return result;
	}

	public final static XMLTag sCoordinateTag = XMLObjectTag.createObjectTag("coordinate", QNodeCoordinate.cFactory);
	
	@Override
	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = super.getXMLTags();
		tags.add(sCoordinateTag);
		return tags;
	}
	
	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sCoordinateTag)
			return coordinate;
		else
			return super.getXMLTagValue(tag);
	}
	
	@Override
	public void setXMLTagValue(XMLTag tag, Object val) {
		// Plain assignment; a listener is added only when wire runs afterwards.
		if (tag == sCoordinateTag)
			coordinate = (QNodeCoordinate) val;
		else 
			super.setXMLTagValue(tag, val);
	}
	
	@Override
	public String getType() {
		return "SeriesPointLineEndPoint";
	}
	
}
