package com.sytalin.chart.ui.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.ui.api.render.IChartRenderer;
import com.sytalin.chart.ui.api.render.IChartRendererFactory;
import com.sytalin.chart.ui.api.render.IChartReporter;
import com.sytalin.chart.ui.api.render.IHasThumbnailMode;
import com.sytalin.chart.ui.api.render.QChartDataSource;
import com.sytalin.chart.ui.api.render.QChartRenderer;
import com.sytalin.chart.ui.api.render.QChartReporter;
import com.sytalin.chart.ui.iapi.ChartDataWrapper;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.ui.api.selection.ISelection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Class enforcing a generalized interface on top of the existing
 * {@link IChartRenderer} class.
 */
public class ChartRenderer implements QChartRenderer {
	/**
	 * The {@link QChartRenderer.Factory} instance.
	 */
	public static class Factory implements QChartRenderer.Factory {
		/*
		 * (non-Javadoc)
		 * @see com.sytalin.chart.ui.api.render.QChartRenderer.Factory#create(com.sytalin.chart.core.api.QChartDefinition, com.sytalin.chart.core.api.QFilteredChartDataMap, com.sytalin.chart.core.api.QFilteredChartDataMap)
		 */
		public QChartRenderer create (final QChartDefinition definition, final QFilteredChartDataMap series, final QFilteredChartDataMap points) {
			// Each call builds a separate renderer with its own ChartContext.
			return new ChartRenderer (definition, series, points);
		}
	}

	/**
	 * Held in a field because the definition only receives it wrapped by WeakReferenceListener;
	 * this field keeps the listener reachable for as long as the renderer is.
	 */
	private QChartDefinition.Listener defListener = new QChartDefinition.ListenerAdapter () {
		/*
		 * (non-Javadoc)
		 * @see com.sytalin.chart.core.api.QChartDefinition.ListenerAdapter#chartTypeChanged(com.sytalin.chart.core.api.QChartDefinition)
		 */
		@Override
		public void chartTypeChanged (final QChartDefinition sender) {
			// Dropping the delegate is posted as a NotifyChange rather than done at once. The next
			// getDelegate call builds a delegate for the new chart type.
			new NotifyChange () {
				@Override
				protected void change () {
					setDelegate (null);
				}}.post();
		}
	};

	private ChartRenderer (QChartDefinition definition, QFilteredChartDataMap series, QFilteredChartDataMap points) {
		this.definition = definition;
		this.chartContext = new ChartContext (definition, series, points);
		definition.addListener (WeakReferenceListener.create (defListener));
	}

	protected void setDelegate (final IChartRenderer renderer) {
		// The old delegate is disposed before being replaced, including when the replacement is
		// null.
		if (delegate != null) {
			delegate.dispose();
		}

		if (renderer instanceof IHasThumbnailMode) {
			((IHasThumbnailMode) renderer).setThumbnailMode (isThumbnail);
		}
		delegate = renderer;
	}

	/**
	 * Retrieve the associated delegate
	 * 
	 * @return the associated delegate
	 */
	public IChartRenderer getDelegate () {
		// A null delegate is rebuilt lazily from the factory registered for the current chart
		// type. With no factory it stays null, and render then returns null.
		if (delegate == null) {
			/*
			 * (re)create the delegate
			 */
			IChartType cType = definition.getChartType();
			IChartRendererFactory factory = ChartTypeUIRegistry.instance().getChartRendererFactory (cType.getType());
			if (factory != null) {
				delegate = factory.createChartRenderer (cType, chartContext);
				// Thumbnail mode is applied only when a delegate is created; setThumbnailMode on
				// this class only stores the flag and does not reach an existing delegate.
				if (delegate instanceof IHasThumbnailMode) {
					((IHasThumbnailMode) delegate).setThumbnailMode (isThumbnail);
				}
			} else {
				delegate = null;
			}
		}

		return delegate;
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.render.QChartRenderer#render(java.awt.Graphics2D, java.awt.geom.Rectangle2D, com.sytalin.chart.core.api.IChartData)
	 */
	public QChartReporter render (final Graphics2D g2d, final Rectangle2D drawTarget, final IChartData data) {
		return render (g2d, drawTarget, data, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.render.QChartRenderer#render(java.awt.Graphics2D, java.awt.geom.Rectangle2D, com.sytalin.chart.core.api.IChartData, com.dornelix.general.ui.api.selection.ISelection)
	 */
	public QChartReporter render (final Graphics2D g2d, final Rectangle2D drawTarget, final IChartData data, final ISelection selection) {
		if (getDelegate() != null) {
			/*
			 * Paint the background with the Chart Paper
			 * color before rendering the individual chart types
			 */
			SubxPaint bgColor = definition.getChartType().getBackgroundColor();
			// The background is filled before the delegate draws, so chart contents paint over it.
			// A null background leaves the target untouched.
			if (bgColor != null) {
				bgColor.fill (g2d, drawTarget);
			}
			
			/*
			 * Ensure that the chartContext is ready for use
			 */
			chartContext.refresh();
			
			/*
			 * Get the appropriate data source wrapper
			 */
			QChartDataSource dataSource = wrap(data, definition.getChartType());
			
			/*
			 * Let the delegate render the chart, then create a new wrapper that
			 * retains the rendered context and forwards calls to the delegate's
			 * reporter
			 */
			IChartReporter reporter = getDelegate().render(g2d, drawTarget, dataSource, selection);
			// ChartReporter keeps its own ChartContext from retain(), not this renderer's
			// instance.
			return new ChartReporter (chartContext, dataSource, reporter);
		}
		return null;
	}

	/**
	 * Create a data source
	 * 
	 * @param data The chart data
	 * @param type The about-to-be rendered chart type
	 * @return a {@link QChartDataSource} wrapping around the data
	 */
	protected QChartDataSource wrap (IChartData data, IChartType type) {
		return new ChartDataWrapper (data, type, chartContext.getSeriesMap(), chartContext.getPointMap());
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.render.QChartRenderer#getBoundsForAxis(com.sytalin.chart.core.api.AxisIdentifier, com.sytalin.chart.core.api.IChartData, com.sytalin.chart.core.api.IChartType)
	 */
	public IHasAxisBoundsInfo.AxisBounds getBoundsForAxis (AxisIdentifier axisId, IChartData data, IChartType type) {
		QChartDataSource dataSource = wrap (data, type);
		// The x axis asks the delegate for domain bounds and every other axis asks for range
		// bounds, each only if the delegate implements that provider. Otherwise the scan below is
		// used.
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis) {
			if (getDelegate() instanceof IChartRenderer.IDomainAxisBoundsProvider) {
				return ((IChartRenderer.IDomainAxisBoundsProvider) getDelegate()).getDomainAxisBounds (dataSource);
			}
		} else {
			if (getDelegate() instanceof IChartRenderer.IRangeAxisBoundsProvider) {
				return ((IChartRenderer.IRangeAxisBoundsProvider) getDelegate()).getRangeAxisBounds (dataSource, axisId);
			}
		}
		
		/*
		 * Default to finding the minimum and maximum over all values
		 */
		double min = Double.POSITIVE_INFINITY;
		// With no points or no series the loops do nothing, and the bounds come back as positive
		// infinity to negative infinity. NaN values fail both comparisons and are skipped.
		double max = Double.NEGATIVE_INFINITY;
		for (int point = 0 ; point < dataSource.getPointCount() ; ++point) {
			for (int series = 0 ; series < dataSource.getSeriesCount() ; ++series) {
				// Every offset of every series is scanned, whatever axis was asked for. Example:
				// values 3, -1 and 8 give bounds -1 to 8.
				for (int offset = 0 ; offset < type.getOffsetsPerSeries() ; ++offset) {
					double val = dataSource.getValueAt(series, offset, point);
					if (val < min)
						min = val;
					if (val > max)
						max = val;
				}
			}
		}
		return new IHasAxisBoundsInfo.AxisBounds(min, max);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sytalin.chart.ui.api.render.QChartRenderer#setThumbnailMode(boolean)
	 */
	public void setThumbnailMode (boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
	}

	private QChartDefinition definition;
	private IChartRenderer delegate;
	private boolean isThumbnail;
	private ChartContext chartContext;
}
