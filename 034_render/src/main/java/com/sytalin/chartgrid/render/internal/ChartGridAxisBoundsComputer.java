/*
 * Computes one shared value range per chart axis over every grid cell in the same scaling group,
 * so cells that scale together get equal bounds. getAxisBounds builds the group's scaling items
 * from the grid's axis scaling mode and looks up a cache keyed by axis and item list. On a miss,
 * computeAxisBounds finds the offset runs on each axis that agree with those items, asks the
 * renderer for the bounds of each non-collapsed cell and merges them into one min and max. Entries
 * stay cached until clear is called.
 */
package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IHasAxisBoundsInfo;
import com.sytalin.chart.render.api.QChartContext;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QAxisBoundsComputer;
import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.iapi.OffsetRange;
import com.sytalin.engine.api.QItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@SuppressWarnings("unused")
public class ChartGridAxisBoundsComputer implements QAxisBoundsComputer {
	//----------------------------------------------------------------
	private static class Key {
		/**
		 * Pairs an axis with a cell's scaling items, so cells whose nodes yield equal item lists
		 * share one cached entry.
		 */
		List<QItem> scalingItems;
		AxisIdentifier axisId;

		Key(AxisIdentifier axisId, List<QItem> items) {
			this.scalingItems = items;
			this.axisId = axisId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((axisId == null) ? 0 : axisId.hashCode());
			result = prime * result + ((scalingItems == null) ? 0 : scalingItems.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			Key other = (Key) obj;
			if (axisId == null) {
				if (other.axisId != null) return false;
			}
			else if (!axisId.equals(other.axisId)) return false;
			// List equality depends on order, so the same items collected in another order form a
			// different key.
			if (scalingItems == null) {
				if (other.scalingItems != null) return false;
			}
			else if (!scalingItems.equals(other.scalingItems)) return false;
			return true;
		}
	}

	//----------------------------------------------------------------
	private transient Map<Key, IHasAxisBoundsInfo.AxisBounds> boundsCache = new ConcurrentHashMap<>();

	private QChartGrid chartGrid;
	private QChartRenderer renderer;  

	public ChartGridAxisBoundsComputer(QChartGrid chartGrid, QChartRenderer renderer) {
		// Both arguments are required, and a null in either fails here rather than at the first
		// bounds lookup.
		if (chartGrid == null || renderer == null) throw new NullPointerException();
		this.chartGrid = chartGrid;
		this.renderer = renderer;
	}

	@Override
	public IHasAxisBoundsInfo.AxisBounds getAxisBounds(AxisIdentifier axis, int row, int column) {
		// The item list is rebuilt on every call, even on a cache hit, because it is part of the
		// key.
		List<QItem> scalingItems = getScalingItems(row, column);

		Key key = new Key(axis, scalingItems);
		// This read is not synchronized, so hits skip the lock. On a miss computeAxisBounds checks
		// again under the lock, so two threads racing on one key compute it once.
		IHasAxisBoundsInfo.AxisBounds bounds = boundsCache.get(key);

		if (bounds == null) {
			bounds = computeAxisBounds(key);
		}

		return bounds;
	}

	//--------------------------------------------------------------------------------------------

	public List<QItem> getScalingItems(int row, int column) {
		// In DataItems mode only data-item-category items count, column node first and then row
		// node. Otherwise Row mode keeps the row node's items, Column mode keeps the column
		// node's, All keeps none, and any other mode keeps both with the row first. An empty list
		// makes every offset match, so in All mode the whole grid forms one group.
		Stream<QItem> items = Stream.empty();
		
		QHasChartGridProperties.AxisScalingMode mode = chartGrid.getAxisScalingMode();

		if (mode == QHasChartGridProperties.AxisScalingMode.DataItems) {
			items = Stream.concat(items, getDataItems(chartGrid.getColumnAxis().getAxisNodeAtOffset(column)).stream());
			items = Stream.concat(items, getDataItems(chartGrid.getRowAxis().getAxisNodeAtOffset(row)).stream());
		}
		else {
			if (mode != QHasChartGridProperties.AxisScalingMode.Column && mode != QHasChartGridProperties.AxisScalingMode.All)
				items = Stream.concat(items, getItems(chartGrid.getRowAxis().getAxisNodeAtOffset(row)));

			if (mode != QHasChartGridProperties.AxisScalingMode.Row && mode != QHasChartGridProperties.AxisScalingMode.All) 
				items = Stream.concat(items, getItems(chartGrid.getColumnAxis().getAxisNodeAtOffset(column)));
		}

		return items.collect(Collectors.toList());
	}

	private Collection<QItem> getDataItems(QAxisNode<? extends QItem> axisNode) {
		List<QItem> dataItems = new ArrayList<>();

		// A null node, meaning no axis node at that offset, contributes nothing.
		if (axisNode != null) {
			// Context items are added before the node itself, and that order becomes part of the
			// cache key.
			for (QItem item: axisNode.getItemContext().getContextItems())
				if (item.getCategory().isDataItemCategory()) dataItems.add(item);

			if (axisNode.getNode().getCategory().isDataItemCategory()) dataItems.add(axisNode.getNode());
		}

		return dataItems;
	}

	private Stream<QItem> getItems(QAxisNode<? extends QItem> axisNode) {
		// Same order as getDataItems, context items then the node, but with no category filter.
		if (axisNode == null) return Stream.empty();

		return Stream.concat(axisNode.getItemContext().getContextItems().stream(), Stream.of(axisNode.getNode()));
	}


	//includes from and to
	private List<OffsetRange> getRangesUnderScalingItems(QProjectionRowColumnAxis axis, List<? extends QItem> scalingItems) {
		// Splits the axis leaves into maximal runs of consecutive matching offsets. Example: with
		// 5 leaves and offset 2 failing, the loop adds [0,1] at offset 2 and sets start to 3.
		// After the loop offset is 5, so [3,4] is added.
		List<OffsetRange> nonCollapsedRanges = new ArrayList<>();

		int start = 0; 
		int offset = 0; //so that [to] can be computed as (offset -1) in either case

		int leafItemCount = axis.getLeafItemCount();

		// With zero or one leaf the loop is skipped and offset is forced to 1, so the final check
		// yields [0,0] whether or not offset 0 matches the scaling items.
		if (leafItemCount > 1) for (offset = 0; offset < leafItemCount; offset++) {
			if (!nodeIncludes(axis, offset, scalingItems))  {
				// start equal to offset means nothing has passed since the last failure, so there
				// is no run to close.
				if (start != offset) nonCollapsedRanges.add(new OffsetRange(start, offset-1));	    		
				start = offset+1;
			}
		} else offset = 1;

		// Closes the run that reaches the last leaf, if there is one.
		if (start != offset) nonCollapsedRanges.add(new OffsetRange(start, offset-1));

		return nonCollapsedRanges; 
	}

	/**
	 * An offset fails only when one of its items shares a category with a scaling item (compared
	 * by identity) but is a different item. Example: a scaling item East against an offset item
	 * West of the same category fails, while items of other categories never exclude.
	 */
	private boolean nodeIncludes(QProjectionRowColumnAxis axis, int offset, List<? extends QItem> constraint) {
		for (QItem item: axis.getItemsAtOffset(offset)) {
			for (QItem constraintItem: constraint) {
				if (item.getCategory() == constraintItem.getCategory()) {
					if (!item.equals(constraintItem)) return false;  //this offset is outside the constraint
				}
			}
		}
		return true;
	}

	//---------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	protected synchronized IHasAxisBoundsInfo.AxisBounds computeAxisBounds(Key key) {
		// Checked again under the lock, because another thread may have stored this key while this
		// one waited.
		IHasAxisBoundsInfo.AxisBounds bounds = boundsCache.get(key);

		if (bounds != null) return bounds;

		// The infinite seeds are replaced by the first visited cell's bounds. If no cell is
		// visited, min stays infinite and the fallback below applies.
		double bound_min = Double.POSITIVE_INFINITY;
		double bound_max = Double.NEGATIVE_INFINITY;

		// Both axes are filtered by the same item list, so a cell is visited only if both its row
		// and its column agree with the group.
		List<OffsetRange> columnRanges = getRangesUnderScalingItems(chartGrid.getColumnAxis(), key.scalingItems);
		List<OffsetRange> rowRanges = getRangesUnderScalingItems(chartGrid.getRowAxis(), key.scalingItems);

		// checks every non-collapsed cell within the scaling ranges
		for (OffsetRange colRange: columnRanges) for (int col = colRange.from; col <= colRange.to; col++) {
			// Collapsed offsets can lie inside a run because runs are built only from item
			// matching, so they are skipped here.
			if (chartGrid.getColumnAxis().isOffsetCollapsed(col)) continue; //otherwise we get silly values
			for (OffsetRange rowRange: rowRanges) for (int row = rowRange.from; row <= rowRange.to; row++) {
				if (chartGrid.getRowAxis().isOffsetCollapsed(row)) continue; //otherwise we get silly values

				// Each cell gets a context built from its own series and point maps. The dataset
				// handed to the renderer wraps this computer, so bounds queries made through it
				// come back here.
				QChartContext context = QChartContext.cFactory.create(
						chartGrid.getChartDefinition(),
						((QInternalChartGrid)chartGrid).getSeriesMap(row, col),
						((QInternalChartGrid)chartGrid).getPointMap(row, col)
						);

				IHasAxisBoundsInfo.AxisBounds range = renderer.getBoundsForAxis(key.axisId, context, new ChartGridComponentDataset (chartGrid, row, col, this), chartGrid.getChartDefinition().getChartType());

				// Keeps the lowest lower bound and the highest upper bound. Example: cells [2,5]
				// and [-1,3] give [-1,5].
				if (range.lowerBound < bound_min) bound_min = range.lowerBound; 
				if (range.upperBound > bound_max) bound_max = range.upperBound;
			}
		}

		//this cannot happen, but in rare cases if it does, we still want to be able to display the chart 

		if (Double.isInfinite(bound_min)) bounds = new IHasAxisBoundsInfo.AxisBounds (0.0, 1.0);
		else if (bound_max == 0.0 && bound_min == 0.0) bounds = new IHasAxisBoundsInfo.AxisBounds (-1.0, 1.0);
		else bounds = new IHasAxisBoundsInfo.AxisBounds (bound_min, bound_max);

		// The fallbacks give [0,1] when the minimum is infinite, as when no cell was visited, and
		// [-1,1] when both ends are zero. The result is stored before returning so later lookups
		// hit the cache.
		boundsCache.put(key, bounds);

		return bounds;
	}

	@Override
	public synchronized void clear() {
		// Shares the lock with computeAxisBounds, so a computation already running stores its
		// entry first and then this clear removes it too.
		boundsCache.clear();
	}	
}
