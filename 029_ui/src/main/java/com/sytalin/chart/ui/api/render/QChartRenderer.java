/*
 * Top-level chart painter that renders chart data into a Graphics2D area and returns a
 * QChartReporter, which also exposes the data and context used. Instances come from cFactory,
 * built from a definition plus filtered series and point maps.
 */
package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.ui.internal.ChartRenderer;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * This interface defines the methods implemented by classes which create
 * image representations of charts.
 */
public interface QChartRenderer {

	@Deprecated // use the signature with ISelection
	public QChartReporter render(Graphics2D aG2d, Rectangle2D aDrawArea, IChartData data);
	
	public QChartReporter render(Graphics2D aG2d, Rectangle2D aDrawArea, IChartData data, ISelection selectedObject);
	
	public interface Factory {

		public QChartRenderer create(QChartDefinition aDef, QFilteredChartDataMap aSeriesMap, QFilteredChartDataMap aPointMap);
	}
	
	/**
	 * Shared factory instance backed by ChartRenderer.Factory.
	 */
	public static final Factory cFactory = new ChartRenderer.Factory();

	void setThumbnailMode(boolean aUseThumbnailStrokes);

	/**
	 * Returns the bounds that one axis takes for the given data and chart type.
	 */
	IHasAxisBoundsInfo.AxisBounds getBoundsForAxis(AxisIdentifier aXAxis, IChartData data, IChartType aChartType);

}
