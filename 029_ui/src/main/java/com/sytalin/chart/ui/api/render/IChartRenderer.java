/*
 * Defines a pluggable chart painter that takes a context through setDefinition. It paints into a
 * Graphics2D area from a data source and an optional selection, and returns a reporter that
 * answers hit and layout queries about what was drawn.
 */
package com.sytalin.chart.ui.api.render;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.ui.api.QChartContext;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface IChartRenderer {

	public abstract IChartReporter render(Graphics2D aG2d, Rectangle2D aDrawArea, QChartDataSource data, ISelection sel);

	public abstract void setDefinition(QChartContext aContext);
	
	/**
	 * Optional extensions that a renderer can implement to report the domain bounds, and the range
	 * bounds for each axis, of the given data.
	 */
	interface IDomainAxisBoundsProvider {
		IHasAxisBoundsInfo.AxisBounds getDomainAxisBounds(QChartDataSource data);		
	}
	interface IRangeAxisBoundsProvider {
		IHasAxisBoundsInfo.AxisBounds getRangeAxisBounds(QChartDataSource data, AxisIdentifier aAxisId);
	}
	
	@Deprecated // use the signature with ISelection
	public abstract IChartReporter render(Graphics2D aG2d, Rectangle2D aDrawArea, QChartDataSource data);

	public abstract void dispose();

}
