/*
 * Renders a chart by handing the drawing to a delegate renderer for the chart type, found through
 * ChartTypeUIRegistry, and wraps each render's result in a ChartReporter. The delegate is built
 * lazily in getDelegate. It is dropped whenever the definition or its chart type changes, through
 * reset or through the definition listener. A second, separate delegate answers axis-bound queries
 * against a context the caller supplies, so those queries never touch the rendering delegate. The
 * ChartContext built in the constructor or in reset is shared by the delegate, the data wrapper
 * and the reporter.
 */
package com.sytalin.chart.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.render.api.IChartRenderer;
import com.sytalin.chart.render.api.IChartRendererFactory;
import com.sytalin.chart.render.api.IChartReporter;
import com.sytalin.chart.render.api.IHasThumbnailMode;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartDataSource;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chart.render.api.QChartReporter;
import com.sytalin.chart.render.iapi.ChartDataWrapper;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ChartRenderer implements QChartRenderer {
	/**
	 * Gives outside code a way to build instances, because the constructor is private.
	 */
	public static class Factory implements QChartRenderer.Factory {

		@Override
		public QChartRenderer create(QChartDefinition definition,
				QFilteredChartDataMap seriesMap, QFilteredChartDataMap pointMap) {
			return new ChartRenderer(definition, seriesMap, pointMap);
		}

	}
	/**
	 * Passed to delegates when they are created or set, so changing it does not reach a delegate
	 * that already exists.
	 */
	private boolean isThumbnail;
	
	private QChartDefinition definition;
	private IChartRenderer delegate;
	private IChartRenderer boundsDelegate;
	private ChartContext chartContext;
	private IChartType chartType;
	/**
	 * Kept in a field because the definition only receives it wrapped by
	 * WeakReferenceListener.create.
	 */
	private QChartDefinition.Listener defListener = new QChartDefinition.ListenerAdapter() {
		public void chartTypeChanged(QChartDefinition sender) {
			// The change is posted through NotifyChange rather than run inline. On a type change
			// both delegates are discarded, so the next render or bounds query builds new ones for
			// the new type.
			new NotifyChange() {

				@Override
				protected void change() {
					setDelegate(null);
					if (boundsDelegate != null) {
						boundsDelegate.dispose();
					}
					boundsDelegate = null;
				}}.post();
		}


	};

	private ChartRenderer(QChartDefinition definition, QFilteredChartDataMap seriesMap, QFilteredChartDataMap pointMap) {
		this.definition = definition;
		this.chartType = definition.getChartType();

		definition.addListener(WeakReferenceListener.create(defListener));
		this.chartContext = new ChartContext(definition, seriesMap, pointMap);	
	}
	
	@Override
	public void reset(QChartDefinition definition, QFilteredChartDataMap seriesMap, QFilteredChartDataMap pointMap) {
		// For a different definition object, both delegates are dropped and the listener moves to
		// the new definition. For the same definition with a new chart type, only the rendering
		// delegate is dropped and the remembered type is updated; the bounds delegate checks the
		// type itself.
		if (this.definition != definition) {
			setDelegate(null);
			if (boundsDelegate != null) {
				boundsDelegate.dispose();
			}
			boundsDelegate = null;
			this.definition.removeListener(WeakReferenceListener.create(defListener));
			this.definition = definition;
			this.definition.addListener(WeakReferenceListener.create(defListener));
		} else if (!definition.getChartType().equals(this.chartType)) {
			setDelegate(null);
			this.chartType = definition.getChartType();
		}
		// Rebuilt on every reset so new series and point maps take effect, and a delegate that
		// survived is pointed at the new context.
		this.chartContext = new ChartContext(this.definition, seriesMap, pointMap);
		if (delegate != null) delegate.setDefinition(this.chartContext);
	}

	/**
	 * Disposes the old delegate before replacing it. Passing null only clears it, so the next
	 * getDelegate rebuilds one.
	 */
	protected void setDelegate(IChartRenderer newDelegate) {
		if (this.delegate != null) {
			this.delegate.dispose();
		}
		if (newDelegate instanceof IHasThumbnailMode) {
			((IHasThumbnailMode)newDelegate).setThumbnailMode(isThumbnail);
		}
		this.delegate = newDelegate;
	}
	
	public IChartRenderer getDelegate() {
		// Built on first use from the factory for the definition's current type. For an unknown
		// type the registry hands back a placeholder factory whose renderer is null, so this can
		// still return null.
		if (this.delegate == null) {
			IChartType chartType = definition.getChartType();
			IChartRendererFactory f = ChartTypeUIRegistry.instance().getChartRendererFactory(chartType.getType());
			if (f != null) {
				this.delegate = f.createChartRenderer(chartType, this.chartContext);
				if (delegate instanceof IHasThumbnailMode) {
					((IHasThumbnailMode)this.delegate).setThumbnailMode(isThumbnail);
				}
			} else {
				this.delegate = null;
			}
		}
	
		return this.delegate;
	}

	protected IChartRenderer getBoundsDelegate(QChartContext chartContext) {
		IChartType chartType = definition.getChartType();
		// Rebuilt when missing or when the definition's type differs from the context's type.
		// Otherwise the existing one is reused and pointed at the given context.
		if (boundsDelegate == null || !chartType.equals(chartContext.getChartType())) {
			if (boundsDelegate != null) {
				boundsDelegate.dispose();
			}
			IChartRendererFactory f = ChartTypeUIRegistry.instance().getChartRendererFactory(chartType.getType());
			if (f != null) {
				boundsDelegate = f.createChartRenderer(chartType, chartContext);
			} else {
				boundsDelegate = null;
			}
		} else {
			boundsDelegate.setDefinition(chartContext);
		}
		return boundsDelegate;
	}

	@Override
	public QChartReporter render(Graphics2D g, Rectangle2D bounds, IChartData data, ISelection selection) {
		// Stays null when no delegate exists, in which case nothing is drawn, not even the
		// background.
		QChartReporter reporter = null;
		IChartRenderer delegate = getDelegate();
		if (delegate != null) {
			// The background is filled before the delegate draws, and the context is refreshed so
			// the delegate and the reporter see current state.
			SubxPaint bg = definition.getChartType().getBackgroundColor();
			if (bg != null) {
				bg.fill(g, bounds);
			}
			this.chartContext.refresh();

			QChartDataSource wrap =  wrap(data,definition.getChartType());

			IChartReporter chartReporter = delegate.render(g, bounds, wrap, selection);
			
			reporter = new ChartReporter(chartContext, wrap, chartReporter);
		}
		return reporter;

	}
	
	protected QChartDataSource wrap(IChartData data, IChartType chartType) {
		return new ChartDataWrapper(data, chartType, this.chartContext.getSeriesMap(), this.chartContext.getPointMap());
	}

	// Falls back to the min/max over all values when the delegate provides no bounds for the axis
	@Override
	public IHasAxisBoundsInfo.AxisBounds getBoundsForAxis(AxisIdentifier axis, QChartContext chartContext, IChartData data, IChartType chartType) {
		// Built from the maps of the given context, not from this renderer's own context.
		QChartDataSource wrap = new ChartDataWrapper(data, chartType, chartContext.getSeriesMap(), chartContext.getPointMap());
		IChartRenderer boundsDelegate = getBoundsDelegate(chartContext);
		if (boundsDelegate != null) {
			if (axis.getAxis() == AxisIdentifier.Axis.xAxis) {
				if (boundsDelegate instanceof IChartRenderer.IDomainAxisBoundsProvider) {
					return ((IChartRenderer.IDomainAxisBoundsProvider)boundsDelegate).getDomainAxisBounds(wrap);
				}
			} else {
				if (boundsDelegate instanceof IChartRenderer.IRangeAxisBoundsProvider) {
					return ((IChartRenderer.IRangeAxisBoundsProvider)boundsDelegate).getRangeAxisBounds(wrap, axis);
				}
			}
		}
		
		// With no points or no series the loops never run and the result is (positive infinity,
		// negative infinity). Every offset of every series is scanned; for example, values 3, -1
		// and 7 give bounds -1 and 7.
		double lbound = Double.POSITIVE_INFINITY;
		double hbound = Double.NEGATIVE_INFINITY;
		for (int p = 0; p < wrap.getPointCount(); ++p) {
			for (int s = 0; s < wrap.getSeriesCount(); ++s) {
				for (int o = 0; o < chartType.getOffsetsPerSeries(); ++o) {
					double value = wrap.getValueAt(s, o, p);
					if (value < lbound) lbound = value;
					if (value > hbound) hbound = value;
				}
			}
		}
		
		return new IHasAxisBoundsInfo.AxisBounds(lbound, hbound);
	}

	@Override
	public void setThumbnailMode(boolean thumbnail) {
		this.isThumbnail = thumbnail;
	}

}
