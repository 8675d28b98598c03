/*
 * Tells a chart which offsets along one chart grid axis to draw, hiding those that the axis
 * reports as collapsed at a given row and column offset. It sends filterChanged to its own
 * listeners when the axis changes, when the chart type changes, or when a node's collapsed format
 * changes in the grid projection's format source.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chartgrid.core.api.QChartGridAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.XProperty;

import java.util.BitSet;

public class ChartGridFilter extends AbstractNotifier implements IChartOffsetFilter
{
	private QChartGridAxis axis;
	private int rowOffset;
	private int columnOffset;

	/**
	 * The three listeners are held in fields because they are registered only through
	 * weak-reference wrappers; the fields keep them reachable as long as this filter is.
	 */
	private QHasCategories.Listener axisListener = new QHasCategories.ListenerAdapter()
	{
		@Override
		public void didChange(QHasCategories sender)
		{
			notifyFilterChanged();
		}
	};

	private QChartDefinition.Listener chartListener = new QChartDefinition.ListenerAdapter()
	{
		@Override
		public void chartTypeChanged(QChartDefinition chartDefinition)
		{
			notifyFilterChanged();
		}
	};

	private QFormatSource.Listener formatListener = new QFormatSource.ListenerAdapter()
	{
		@Override
		public <V> void nodeFormatChanged(QFormatSource formatSource, QNode node, QItemContext context,
				XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue)
		{
			// Only the collapsed property changes which offsets accept rejects, so other format
			// changes are ignored.
			if (property == QNodeFormat.collapsed)
				notifyFilterChanged();
		}
	};

	public ChartGridFilter(QChartGridAxis axis, int rowOffset, int columnOffset)
	{
		this.axis = axis;
		this.rowOffset = rowOffset;
		this.columnOffset = columnOffset;
		axis.addListener(WeakReferenceListener.create(axisListener));
		axis.getChartGrid().getChartDefinition().addListener(WeakReferenceListener.create(chartListener));
		axis.getChartGrid().getProjection().getFormatSource().addListener(WeakReferenceListener.create(formatListener));
	}

	private void notifyFilterChanged()
	{
		for (IChartOffsetFilter.Listener listener : getListenerArray(IChartOffsetFilter.Listener.class))
			listener.filterChanged(this);
	}

	public boolean accept(int offset)
	{
		// An offset is rejected only when the collapsed bit set for this row and column offset has
		// a non-zero size and its bit at offset is set; every other offset is accepted.
		BitSet b = ((ChartGridAxis) axis).getCollapsedState(rowOffset, columnOffset);
		if (b.size() != 0 && b.get(offset))
			return false;
		return true;
	}

	public int getTotalCount()
	{
		return axis.getLeafItemCount();
	}

}
