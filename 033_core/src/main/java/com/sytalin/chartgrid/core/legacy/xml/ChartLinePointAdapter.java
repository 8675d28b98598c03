/*
 * Reads a chart line end point from a deprecated file, taking a series offset and a point offset
 * from integer tags, and turns them into an end point once the chart is known. The three nested
 * subclasses differ only in resolveObject: one looks up a node coordinate in the chart's view, the
 * other two build the end point through the factory with the final flag set true or false. The
 * adapter itself never writes and sits at a fixed anchor.
 */
package com.sytalin.chartgrid.core.legacy.xml;

import com.sytalin.chartgrid.core.iapi.canvas.QChartLineEndPoint;
import com.sytalin.chartgrid.core.internal.canvas.AbstractChartLineEndPoint;
import com.sytalin.chartgrid.core.internal.canvas.SeriesPointEndPoint;
import com.sytalin.chartgrid.core.legacy.Chart;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QNodeCoordinate;
import com.dornelix.canvas.core.iapi.AbstractLinePoint;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.List;

public abstract class ChartLinePointAdapter extends AbstractLinePoint implements IXMLable {
	
	/**
	 * Both offsets stay -1 when the file has no matching tag or the tag carries no value.
	 */
	int seriesOffset = -1;
	int pointOffset = -1;
	private static final XMLTag sSeriesXTag = new XMLIntegerTag("series-x").deprecate();
	private static final XMLTag sPointTag = new XMLIntegerTag("point").deprecate();
	private static final XMLTag sSeriesTag = new XMLIntegerTag("series").deprecate();

	public ISubxShape getCanvasOutline() {
		return GeometryUtilities.createPointShape(getObjectAnchorPoint());
	}

	public SubxPoint getObjectAnchorPoint() {
		// Fixed anchor that does not depend on any chart; getCanvasOutline is a point shape at
		// this spot.
		return new SubxPoint(-1.0, -1.0);
	}

	public boolean mustEndLine() {
		return true;
	}

	public Object getXMLTagValue(XMLTag tag) {
		// Writing is never supported, so any attempt throws.
		throw new XMLException("Cannot write ChartLineEndPointAdapter");
	}

	public List<XMLTag> getXMLTags() {
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		
		tags.add(sSeriesXTag);
		tags.add(sSeriesTag);
		tags.add(sPointTag);
		
		return tags;
	}

	public void setXMLTagValue(XMLTag tag, Object value) {
		// "series-x" and "series" both set seriesOffset; if a file has both, whichever is read
		// last wins.
		if (tag == sSeriesXTag) {
			if (value != null)
				seriesOffset = ((Integer)value).intValue();
		} 
		else if (tag == sSeriesTag) {
			if (value != null)
				seriesOffset = ((Integer)value).intValue();
		} else if (tag == sPointTag) {
			if (value != null)
				pointOffset = ((Integer)value).intValue();
		} else
			throw new InvalidTagException(this, tag);
	}

	public abstract QChartLineEndPoint resolveObject(Chart chart);

	public static class SeriesPointLinePoint extends ChartLinePointAdapter {

		@Override
		public QChartLineEndPoint resolveObject(Chart chart) {
			// Needs a chart with a view; the point offset is passed first and the series offset
			// second.
			QFullProjection projection = chart.getView();
			QNodeCoordinate nodeCoordinate = projection.getNodeCoordinate(pointOffset, seriesOffset);
			return new SeriesPointEndPoint(nodeCoordinate);
		}
		
	}
	
	public static class AxisLabelLinePoint extends ChartLinePointAdapter {

		@Override
		public QChartLineEndPoint resolveObject(Chart chart) {
			// Position 0, 0, then the series and point offsets in that order, with the final flag
			// true; the legend subclass below passes false.
			AbstractChartLineEndPoint point = (AbstractChartLineEndPoint) QChartLineEndPoint.cFactory.create(0, 0, seriesOffset, pointOffset, true);
			return point;
		}
		
	}
	
	public static class ChartLegendLinePoint extends ChartLinePointAdapter {

		@Override
		public QChartLineEndPoint resolveObject(Chart chart) {
			AbstractChartLineEndPoint point = (AbstractChartLineEndPoint) QChartLineEndPoint.cFactory.create(0, 0, seriesOffset, pointOffset, false);
			return point;
		}
		
	}
}
