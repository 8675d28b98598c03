/*
 * Holds a chart and serves as the base for chart selections. Each createVia method builds a fresh
 * selection object (axis, series, legend series, chart labels, title) rather than changing this
 * one, and clearChartSelection returns an EmptyChartSelection. Interface lookups ask the chart
 * first and fall back to the notifier base. Copy, cut, paste, delete and select-all are refused
 * unless a subclass overrides them.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QSeriesSelection;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.AbstractNotifier;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class ChartSelection extends AbstractNotifier implements QChartSelection {
	
	public ChartSelection(ChartDefinition chart) {
		this.chart = chart;
	}
	
	public QChartDefinition getChart() {
		return chart;
	}
	
	public abstract Iterator<?> getIterator();
	public abstract boolean canSetFormat();
	
	protected ChartDefinition chart;
	
	/**
	 * Leaves chart null; getInterface, getAllInterfaces and every createVia method pass on or
	 * dereference chart, so a subclass using this constructor must set it first.
	 */
	protected ChartSelection() {
		
	}
	
	
	/**
	 * Always empty and never formattable. Its interface lookup extends the base chart lookup to
	 * the chart's title and legend.
	 */
	public static class EmptyChartSelection extends ChartSelection {
		
		public EmptyChartSelection(ChartDefinition chart) {
			super(chart);
		}
		
		public boolean canSetFormat() {
			return false;
		}
		
		public Iterator<?> getIterator() {
			return Collections.emptyList().iterator();
		}
		
		public <T> List<T> getSelectedObjects() {
			return Collections.<T>emptyList();
		}
		
		public SelectionType getType() {
			return SelectionType.cEmptySelection;
		}
		
		public boolean canApplyProperties() {
			return false;
		}

		public boolean isEmpty() {
			return true;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T getInterface(Class<T> type) {
			// The base lookup runs first (chart, then notifier), then the title, then the legend;
			// the first non-null result wins.
			T ret = super.getInterface(type);
			if (ret == null) {
				ret = AdaptableUtilities.getInterface(chart.getTitle(), type);
			}
			if (ret == null) {
				ret = AdaptableUtilities.getInterface(chart.getChartLegend(), type);
			}
			return ret;
		}
		
		@Override
		public Set<Class<?>> getAllInterfaces() {
			// Adds the title's and legend's interfaces to the set the base method built.
			Set<Class<?>> ret = super.getAllInterfaces();
			ret.addAll(AdaptableUtilities.getAllInterfaces(chart.getTitle()));
			ret.addAll(AdaptableUtilities.getAllInterfaces(chart.getChartLegend()));
			return ret;
		}
	}
	
	public ChartSelection clearChartSelection() {
		return new EmptyChartSelection(chart);
	}
	/**
	 * The selection mode is ignored; titlesOnly is passed to the new AxisSelection.
	 */
	public QAxisSelection createViaSelectAxis(AxisIdentifier axisID, SelectionMode sel, boolean titlesOnly) {
		AxisSelection ret = new AxisSelection(chart, titlesOnly);
		ret.selectAxis(axisID);
		return ret;
	}
	public QChartSelection createViaSelectChartLabels() {
		return new ChartLabelSelection(chart);
	}
	public QSeriesSelection createViaSelectSeries(int seriesIndex, SelectionMode sel) {
		SeriesSelection ret = new SeriesSelection(chart, false);
		ret.selectSeries(seriesIndex);
		return ret;
	}
	/**
	 * Same as createViaSelectSeries except for the true flag passed to SeriesSelection.
	 */
	public QChartSelection createViaSelectLegendSeries(int seriesIndex, SelectionMode sel) {
		SeriesSelection ret = new SeriesSelection(chart, true);
		ret.selectSeries(seriesIndex);
		return ret;
	}
	/**
	 * Only the point's series is selected; the point within it is not kept.
	 */
	public QChartSelection createViaSelectSeriesPoint(SeriesPoint seriesPoint, SelectionMode sel) {
		SeriesSelection ret = new SeriesSelection(chart, false);
		ret.selectSeries(seriesPoint.getSeries());
		return ret;
	}
	public QChartSelection createViaSelectTitle(SelectionMode sel) {
		return new ChartTitleSelection(chart);
	}
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getInterface(Class<T> type) {
		T ret = chart.getInterface(type);
		if (ret == null) {
			ret = super.getInterface(type);
		}
		return ret;
	}
	
	@Override
	public Set<Class<?>> getAllInterfaces() {
		Set<Class<?>> ret = super.getAllInterfaces();
		ret.addAll(chart.getAllInterfaces());
		return ret;
	}
	
	/**
	 * An empty selection reports isEmpty as true, so clearing is offered only for a non-empty one.
	 */
	@Override
	public boolean canClearChartSelection() {
		return !isEmpty();
	}
	@Override
	public boolean canCreateBySelectingAll() {
		return false;
	}
	/**
	 * Returns itself unchanged, matching canCreateBySelectingAll being false.
	 */
	@Override
	public QChartSelection createBySelectingAll() {
		return this;
	}
	@Override
	public boolean canCopy() {
		return false;
	}
	@Override
	public boolean canPaste() {
		return false;
	}
	@Override
	public boolean canCut() {
		return false;
	}
	@Override
	public boolean canDelete() {
		return false;
	}
}
