package com.sytalin.chart.render.iapi;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.internal.ChartLegendRenderer;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.operation.IOperationContext;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.List;

/**
 * Legend renderer for a chart. Listeners added through INotifier receive seriesLayoutChanged when
 * the legend is laid out again.
 */
public interface QChartLegendRenderer extends INotifier
{
	public static enum LegendComponentLayout
	{
		Dynamic,
		Vertical,
		Horizontal
	}

	public static class Factory
	{
		public QChartLegendRenderer create(LegendComponentLayout style)
		{
			return new ChartLegendRenderer();
		}
	}
	/**
	 * Shared factory. Each create call returns a new renderer, so instances are never shared
	 * between charts.
	 */
	public static final Factory cRendererFactory = new Factory();

	public abstract Dimension getPreferredLayoutSize();
		// get the size of the entire series legend in pixels.

	public abstract void setChartOwner(IChartLegendOwner owner);
	public abstract IChartLegendOwner getOwner();
		// set the renderer's owner.

	public abstract boolean isVisible();

	public abstract void updateLegend(
		QChartDefinition chart);
		// update the legend using chart.

	public abstract Shape getLegendShape(int seriesIndex);
	public abstract List<LegendLabelState> getLegendShapes();
		// get the current layout of the legend.  contains the
		// position of each component of the legend.

	public abstract void render(Graphics g);
		// render the legend into the graphics device.
	public abstract void revalidateAndRepaint();
	/**
	 * A null size means layout is unconstrained. render replaces the stored size with the
	 * preferred layout size before painting.
	 */
	public abstract void setSize(Dimension size);
		// set the size of the chart.  this should be synchronized with
		// the size of the chart itself.
	public abstract Dimension getSize();

	/**
	 * In ChartLegendRenderer this fires after every layout pass, and getPreferredLayoutSize and
	 * render both trigger one.
	 */
	public static interface Listener extends IListener
		// used to report changes in the series' layout.
		//------------------------------------------------------------------
	{
		public void seriesLayoutChanged(QChartLegendRenderer sender);
	}

	/**
	 * No-op adapter, so a subclass overrides only the callbacks it needs.
	 */
	public static class ListenerAdapter implements QChartLegendRenderer.Listener
		//------------------------------------------------------------------
	{
		public void seriesLayoutChanged(QChartLegendRenderer sender) {}
	}

	/**
	 * Supplies the chart context the renderer listens to and measures against. Operations default
	 * to the null context.
	 */
	public static interface IChartLegendOwner
		//------------------------------------------------------------------
	{
		public abstract QChartContext getChartContext();
		public abstract IChartData getChartData();
			//<a gt style legend renderer which owned by the graphics
			//view of the current chart view.  all the layout of the
			//legend will relies on the text's size of the series
			//name.  make sure the graphics has been fully initialized
			//at the time the legend is being laid-out.

		public default IOperationContext getOperationContext() { return IOperationContext.cNullContext; }
	}
}
