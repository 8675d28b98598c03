/*
 * Keeps one bounds cache per chart grid, stored as an anonymous property on the grid, and empties
 * its axis bounds computer whenever something that can change bounds changes. On the first request
 * the factory builds the computer with a renderer made from the grid's definition and its series
 * and point maps. The constructor subscribes listeners to the projection, the filter, series,
 * column and row axes, the chart definition, the grid and its matrix. Each relevant event calls
 * clearCache, which posts the clear as a change notification.
 */
package com.sytalin.chartgrid.render.internal;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QHasChartGridProperties;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.render.api.QAxisBoundsComputer;
import com.sytalin.chartgrid.render.api.QChartGridBoundsCache;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.Collection;

@SuppressWarnings("unchecked")
public class ChartGridBoundsCache implements QChartGridBoundsCache {

	// the cache instance is stored on the chart grid itself
	static XAnonymousProperty<ChartGridBoundsCache> sCacheProperty = XAnonymousProperty.cFactory.get("bounds-cache", ChartGridBoundsCache.class, false, false);
	
	public static class Factory implements QChartGridBoundsCache.Factory {
		@Override
		public synchronized QChartGridBoundsCache get(QChartGrid grid) {
			
			//currently only one instance of cache allowed per ChartGrid, so locking
			
			ChartGridBoundsCache cache = grid.get(sCacheProperty);
			
			// Lookup and store run under the factory instance's lock, so two concurrent first
			// calls on the same factory cannot each store a cache.
			if (cache == null) {
				// The grid must implement QInternalChartGrid, because the cast fails otherwise.
				QInternalChartGrid igrid = (QInternalChartGrid)grid;
				QAxisBoundsComputer computer = QAxisBoundsComputer.cFactory.create(igrid, 
						QChartRenderer.cFactory.create(igrid.getChartDefinition(), igrid.getSeriesMap(), igrid.getPointMap()));
			
				cache = new ChartGridBoundsCache(igrid, computer);
				// Stored on the grid, so every later get for this grid returns this same cache
				// until deactivation resets the property.
				grid.set(sCacheProperty, cache);
			}
			
			return cache;
		}
		
	}
	
	//----------------------------------------------------------------

	QMatrix.StructureListener matrixNodeListener = new QMatrix.StructureListenerAdapter() {
		@Override
		public <V> void nodePropertyDidChange(QMatrix sender, QNode node, XProperty<? super QNode, V> property, V oldValue, V newValue) {			
			// Clears only when the data-item category flag changes while the grid scales in
			// DataItems or All mode. Other node property changes keep the cache.
			if (property == QInternalCategory.cDataItemCategoryProperty) {
				if (chartGrid.getAxisScalingMode() == QHasChartGridProperties.AxisScalingMode.DataItems ||
						chartGrid.getAxisScalingMode() == QHasChartGridProperties.AxisScalingMode.All) {					
					clearCache();
				}
			}
		}
	};

	// any change to an axis' categories invalidates the cached bounds
	QHasCategories.Listener axisListener = new QHasCategories.ListenerAdapter() {
		@Override
		public void didChange(QHasCategories axis) {
			clearCache();
		}
	};

	protected QProjection.Listener projectionListener = new QProjection.ListenerAdapter() {
		@Override
		public void nodeFormatChanged(QProjection sender, QNode node) {
			clearCache();
		}

		@Override
		public void sheetPageChanged(QProjection sender, QCategory category, QItem item) {
			clearCache();
		}

		@Override
		public void sheetLayoutChanged(QProjection sender) {
			clearCache();
		}
	};

	private QChartDefinition.Listener chartListener = new QChartDefinition.Listener() {

		@Override
		public void chartDefinitionChanged(QChartDefinition sender) {
			clearCache();
		}

		@Override
		public void chartTypeChanged(QChartDefinition sender) {
			clearCache();
		}

	};

	private QChartGrid.Listener chartGridListener = new QChartGrid.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			// Of the grid's own properties only the scaling mode clears, since it decides which
			// scaling items form the cache keys.
			if (property == QChartGrid.axisScalingMode) clearCache();
		}

		@Override
		public void chartDefinitionChanged(QChartGrid sender) {
			clearCache();
		}
	};

	private QMatrix.CellListener cellListener = new QMatrix.CellListenerAdapter() {
		// Nesting depth of matrix batch updates. Cell events inside a batch are ignored, and one
		// clear runs when the outermost batch ends. Example: begin, begin, end leaves depth 1 with
		// no clear, and the second end brings it to 0 and clears.
		int batch = 0;

		@Override
		public void batchUpdateDidEnd(QMatrix sender, boolean cellsOnly) {
			batch--;
			if (batch == 0) clearCache();
		}

		@Override
		public void batchUpdateWillBegin(QMatrix sender) {
			batch++;
		}

		@Override
		public void cellChanged(QMatrix sender, XCoordinate location) {
			// Outside a batch every single cell change clears at once.
			if (batch == 0) clearCache();
		}

		@Override
		public void cellRangesChanged(QMatrix sender, Collection<? extends XRange> ranges) {
			if (batch == 0) clearCache();
		}
	};

	//-------------------------------------------------------------------------------------
	private QChartGrid chartGrid;
	private QAxisBoundsComputer boundsComputer;
	
	public ChartGridBoundsCache (QChartGrid grid, QAxisBoundsComputer boundsComputer) {
		chartGrid = grid;
		
		// wire reads chartGrid, so the field has to be set first.
		wire();		
		
		this.boundsComputer = boundsComputer;		
	}

	//----------------------------------------------------------------

	private void wire() {
		// On projection deactivation, the listeners are removed and the grid property is
		// emptied, so the next factory get builds a fresh cache.
		chartGrid.getProjection().addListener(projectionListener);
		chartGrid.getFilterAxis().addListener(axisListener);
		chartGrid.getSeriesAxis().addListener(axisListener);
		chartGrid.getColumnAxis().addListener(axisListener);
		chartGrid.getRowAxis().addListener(axisListener);
		chartGrid.getChartDefinition().addListener(chartListener);
		chartGrid.addListener(chartGridListener);

		// Kept in a final local, so the deactivation listener detaches from the same matrix this
		// method attached to.
		final QMatrix matrix = chartGrid.getMatrix();

		matrix.addListener(matrixNodeListener);
		matrix.addCellListener(cellListener);

		//Listen for deactivation
		chartGrid.getProjection().addListener( new ILifecycleObject.ListenerAdapter() {
			@Override
			public void objectDidDeactivate(ILifecycleObject sender) {
				matrix.removeCellListener(cellListener);
				matrix.removeListener(matrixNodeListener);
				chartGrid.getProjection().removeListener(projectionListener);
				chartGrid.getFilterAxis().removeListener(axisListener);
				chartGrid.getSeriesAxis().removeListener(axisListener);
				chartGrid.getColumnAxis().removeListener(axisListener);
				chartGrid.getRowAxis().removeListener(axisListener);
				chartGrid.getChartDefinition().removeListener(chartListener);
				chartGrid.removeListener(chartGridListener);
				// The deactivation listener also removes itself, so the projection no longer
				// refers to this cache after deactivation.
				chartGrid.getProjection().removeListener(this);
				chartGrid.set(sCacheProperty, null);
			}
		});
	}

	@Override
	public QChartGrid getChartGrid() {
		return chartGrid;
	}

	@Override
	public QAxisBoundsComputer getBoundsComputer() {
		return boundsComputer;
	}
	
	//----------------------------------------------------------------
	// the cache is cleared through a posted change notification
	
	protected void clearCache() {
		// Each triggering event posts its own notification, and the computer is cleared inside
		// that notification's change callback. Clearing an already empty computer does nothing.
		new NotifyChange() {
			@Override
			protected void change() {
				boundsComputer.clear();
			}
		}.post();
	}
}
