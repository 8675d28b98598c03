/*
 * Keeps a second full projection that mirrors a chart grid's axes and limits the chart's data to
 * the current selection. The constructor moves the grid's categories onto this projection's axes,
 * installs a private Filter on it and calls listen(). The listeners from listen() keep the two
 * projections in step: axis additions, page choices, hide flags and filter sets. The Filter
 * collapses every coordinate outside the selected ranges and caches those ranges until a selection
 * or structure change drops them. The listeners are transient, so cloning and XML reading must
 * re-add the filter and call listen() again.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridDataProjection;
import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QHasCategories;
import com.sytalin.core.api.grid.QHasProjectionProperties;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.QInternalFormatSource;
import com.sytalin.core.iapi.view.filter.ISpreadsheetFilterContextListener;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.Iterator;
import java.util.List;

public class ChartGridDataProjection extends AbstractXMLable implements QInternalChartGridDataProjection,
		SubxPublicCloneable, IXMLReadNotify, IXMLWriteNotify
{
	ChartGrid grid;
	QInternalFullProjection projection;
	/**
	 * Null means there is no usable selection, and the Filter then collapses nothing.
	 */
	QInternalProjectionRange selection;
	/**
	 * Owned by this instance and installed on projection; it is the one filter left out when
	 * filters are copied to the grid's projection.
	 */
	Filter filter;

	/**
	 * Rebuilt by every listen() call; the single axisListener is attached to all five grid axes
	 * and tells them apart by sender.
	 */
	private transient QHasCategories.Listener axisListener;
	private transient QProjection.Listener projectionListener;
	private transient QProjection.Listener filterListener;

	public ChartGridDataProjection()
	{
		// With a null grid nothing is wired up; grid and projection are set later through
		// setXMLTagValue, and didReadXML adds the filter and listeners.
		this(null);
	}

	public ChartGridDataProjection(QInternalChartGrid grid)
	{
		this(grid, null);
	}

	public ChartGridDataProjection(QInternalChartGrid grid, QInternalFullProjection projection)
	{
		this.filter = new Filter();
		this.grid = (ChartGrid) grid;
		if (grid != null)
		{
			// A supplied projection has the grid's format source call synchronizeWith on its
			// format source; a new projection over the grid's matrix does the reverse.
			if (projection != null)
			{
				this.projection = projection;
				((QInternalFormatSource) grid.getFormatSource()).synchronizeWith(this.projection.getFormatSource());
			}
			else
			{
				this.projection = QInternalFullProjection.cFactory.create(grid.getMatrix());
				this.projection.getFormatSource().synchronizeWith(grid.getFormatSource());
			}

			selection = null;

			// Series and point categories are placed after the column and row categories, because
			// the projection has only column, row and page axes; axisListener uses the same
			// offsets for later additions.
			slurpCategories(grid.getColumnAxis(), grid.getSeriesAxis(), this.projection.getColumnAxis());
			slurpCategories(grid.getRowAxis(), grid.getPointAxis(), this.projection.getRowAxis());
			slurpCategories(grid.getFilterAxis(), null, this.projection.getPageAxis());

			// Copies the chosen item of each filter-axis category onto the page axis, so the
			// projection starts on the grid's page.
			for (QCategory category : grid.getFilterAxis().getCategories())
			{
				this.projection.getPageAxis().setSelectedItem(grid.getFilterAxis().getSelectedItem(category));
			}

			// The filter must be on the projection before listen(), whose first filterSetChanged
			// call copies the other filters to the grid only when this filter is in the set.
			CurrentSession.performInsecurely(new VoidOperation()
			{
				@Override
				public void execute()
				{
					ChartGridDataProjection.this.projection.addFilter(ChartGridDataProjection.this.filter);
				}
			});

			listen();
		}
	}

	/**
	 * Puts every category of mainAxis, then of subAxis, onto projAxis at consecutive positions
	 * from 0; with two column and three series categories they land at 0–1 and 2–4. Each axis is
	 * first copied to a list so the loop walks a fixed snapshot.
	 */
	private void slurpCategories(QCategoryAxis mainAxis, QCategoryAxis subAxis, QCategoryAxis projAxis)
	{
		int ct = 0;
		for (QCategory category : CollectionUtilities.createArrayList(mainAxis.getCategories()))
			projection.moveCategory(category, projAxis, ct++);
		if (subAxis != null)
		{
			for (QCategory category : CollectionUtilities.createArrayList(subAxis.getCategories()))
				projection.moveCategory(category, projAxis, ct++);
		}
	}

	private void listen()
	{
		// A category added at index on a grid axis goes to the matching projection axis; series
		// indexes are shifted by the column axis size, so two column categories and index 1 give
		// column position 3, and point indexes are shifted by the row axis size.
		axisListener = new QHasCategories.ListenerAdapter()
		{
			@Override
			public void didAddCategory(QHasCategories sender, QCategory category, int index)
			{
				if (sender == grid.getRowAxis())
					projection.moveCategory(category, projection.getRowAxis(), index);
				else if (sender == grid.getColumnAxis())
					projection.moveCategory(category, projection.getColumnAxis(), index);
				else if (sender == grid.getFilterAxis())
					projection.moveCategory(category, projection.getPageAxis(), index);
				else if (sender == grid.getSeriesAxis())
					projection.moveCategory(category, projection.getColumnAxis(), grid.getColumnAxis()
							.getCategories().size()
							+ index);
				else if (sender == grid.getPointAxis())
					projection.moveCategory(category, projection.getRowAxis(), grid.getRowAxis().getCategories()
							.size()
							+ index);

			}
		};

		projectionListener = new QProjection.ListenerAdapter()
		{
			// Blocks re-entrant sheetPageChanged calls while a page change is copied; it is reset
			// in finally so an exception cannot leave it set.
			private transient boolean updating = false;

			@Override
			public void sheetPageChanged(QProjection sender, QCategory category, QItem item)
			{
				if (!updating)
				{
					updating = true;
					try
					{
						// Drops the Filter's cached ranges before the page item is set on this
						// projection's page axis slicer.
						filter.clear();
						projection.getPageAxis().getCategorySlicer().setSelectedItemForCategory(category, item);
					}
					finally
					{
						updating = false;
					}
				}
			}

			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// Copies the three hide flags from the grid's projection to this one; the test
				// compares references.
				if (newValue != oldValue)
				{
					if (property == QHasProjectionProperties.hideEmptyColumns)
						projection.setHideEmptyColumns(QHasProjectionProperties.hideEmptyColumns.cast(newValue));
					else if (property == QHasProjectionProperties.hideEmptyRows)
						projection.setHideEmptyRows(QHasProjectionProperties.hideEmptyRows.cast(newValue));
					else if (property == QHasProjectionProperties.hideCategoryTiles)
						projection.setHideCategoryTiles(QHasProjectionProperties.hideCategoryTiles.cast(newValue));
				}
			}
		};

		// Registered on this projection. If the set contains this filter, the grid's projection
		// loses its own filters and gets duplicates of the others. If it is missing, for example
		// after a clearFilters, it is added back, which keeps it installed.
		filterListener = new QProjection.ListenerAdapter()
		{
			@Override
			public void filterSetChanged(QProjection sender)
			{
				List<ISpreadsheetFilter> filters = sender.getFilters();
				if (filter == null)
					return;
				if (filters.contains(filter))
				{
					grid.getProjection().clearFilters();
					for (ISpreadsheetFilter synchFilter : filters)
					{
						if (filter != synchFilter)
							grid.getProjection().addFilter(synchFilter.duplicate());
					}
				}
				else
					projection.addFilter(filter);
			}

			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object,
					XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// Copies the hide flags the other way, from this projection to the grid's
				// projection.
				if (newValue != oldValue)
				{
					if (property == QHasProjectionProperties.hideEmptyColumns)
						grid.getProjection().setHideEmptyColumns(QHasProjectionProperties.hideEmptyColumns.cast(newValue));
					else if (property == QHasProjectionProperties.hideEmptyRows)
						grid.getProjection().setHideEmptyRows(QHasProjectionProperties.hideEmptyRows.cast(newValue));
					else if (property == QHasProjectionProperties.hideCategoryTiles)
						grid.getProjection().setHideCategoryTiles(QHasProjectionProperties.hideCategoryTiles.cast(newValue));
				}
			}
		};
		// Run once by hand before registering, so the grid's projection starts with the filters
		// already on this projection.
		filterListener.filterSetChanged(projection);
		projection.addListener(filterListener);

		grid.getProjection().addListener(projectionListener);
		grid.getRowAxis().addListener(axisListener);
		grid.getColumnAxis().addListener(axisListener);
		grid.getFilterAxis().addListener(axisListener);
		grid.getSeriesAxis().addListener(axisListener);
		grid.getPointAxis().addListener(axisListener);
	}

	public QInternalFullProjection getProjection()
	{
		return projection;
	}

	public QInternalProjectionRange getSelection()
	{
		return selection;
	}

	public ChartGrid getChartGrid()
	{
		return grid;
	}

	/**
	 * A range over any projection other than the grid's is ignored and the selection is kept. Node
	 * and cell ranges become the selection and other kinds clear it. In both cases the Filter
	 * drops its cached ranges and reports new results.
	 */
	public void setSelection(QInternalProjectionRange sel)
	{
		if (sel.getProjection() != grid.getProjection())
			return;
		if (sel instanceof QInternalProjectionNodeRange || sel instanceof QInternalProjectionCellRange)
			selection = sel;
		else
			selection = null;
		filter.selectionChanged();
	}

	@Override
	public ChartGridDataProjection clone()
	{
		// grid and projection are cloned through the same XCloneContext pass as this object.
		XCloneContext.cInstance.begin();
		try
		{
			ChartGridDataProjection clone = (ChartGridDataProjection) XCloneContext.cInstance.clone(this,
					(ChartGridDataProjection) super.clone());
			clone.grid = (ChartGrid) XCloneContext.cInstance.clone(grid);
			clone.projection = (QInternalFullProjection) XCloneContext.cInstance.clone(projection);
			// The shallow copy would share this object's Filter and listeners. The clone gets a
			// new inner Filter bound to itself, no selection and its own listen() call.
			clone.filter = clone.new Filter();
			clone.projection.addFilter(clone.filter);
			clone.selection = null;
			clone.listen();
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}

	// XML methods
	private static final XMLTag cChartGridTag = XMLObjectTag.createGlobalObjectTag("chart-grid", ChartGrid.class);
	/**
	 * The chart-grid tag is listed before the projection tag; see setXMLTagValue.
	 */
	private static final XMLTag cProjectionTag = XMLObjectTag.createGlobalObjectTag("projection",
			(IFactory) QInternalFullProjection.cFactory);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(cChartGridTag);
		tags.add(cProjectionTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == cChartGridTag)
			return grid;

		if (tag == cProjectionTag)
			return projection;

		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cChartGridTag)
			grid = (ChartGrid) value;

		else if (tag == cProjectionTag)
		{
			projection = (QInternalFullProjection) value;
			// Restoring page selections reads grid's filter axis, so grid must already be set from
			// its own tag when the projection tag is read.
			for (QCategory category : grid.getFilterAxis().getCategories())
			{
				projection.getPageAxis().setSelectedItem(grid.getFilterAxis().getSelectedItem(category));
			}
		}

		else
			super.setXMLTagValue(tag, value);
	}

	/**
	 * Restores what willWriteXML removed. The filter goes back before the listener is registered,
	 * so adding it does not trigger filterSetChanged.
	 */
	public void didWriteXML()
	{
		CurrentSession.performInsecurely(new VoidOperation()
		{
			@Override
			public void execute()
			{
				projection.addFilter(filter);
				projection.addListener(filterListener);
			}
		});
	}

	/**
	 * Takes the filter and its listener off the projection so the written projection holds
	 * neither. The listener goes first; otherwise removing the filter would fire filterSetChanged,
	 * which adds the filter straight back.
	 */
	public void willWriteXML()
	{
		CurrentSession.performInsecurely(new VoidOperation()
		{
			@Override
			public void execute()
			{
				projection.removeListener(filterListener);
				projection.removeFilter(filter);
			}
		});
	}

	/**
	 * After reading, the transient listeners are null; this installs the filter and builds every
	 * listener again.
	 */
	public void didReadXML()
	{
		projection.addFilter(filter);
		listen();
	}

	public void willReadXML()
	{}

	// End of XML methods

	private class Filter extends AbstractXMLable implements ISpreadsheetFilter, ISpreadsheetFilterContextListener
	{
		Context context;
		/**
		 * Filled lazily by isCollapsed from selection and set back to null by clear() on
		 * selection, page or structure changes.
		 */
		List<XRange> ranges;

		/**
		 * Uses the context set by activate(); it stays null until activate() has been called.
		 */
		public void selectionChanged()
		{
			clear();
			context.filterResultsChanged(this);
		}

		@Override
		public void activate(Context context)
		{
			this.context = context;
		}

		/**
		 * Returns true (collapsed) only when a selection exists and none of its ranges contains
		 * the coordinate. Page category dimensions are set to Integer.MIN_VALUE in a copy before
		 * the match.
		 */
		@Override
		public boolean isCollapsed(XCoordinate coordinate, QMatrix matrix)
		{
			if (selection == null)
				return false;
			XCoordinate.Mutable mutable = coordinate.mutableCopy();
			// page categories are ignored when matching against the selection
			for (QCategory category : projection.getPageAxis().getCategories())
			{
				int axis = projection.getMatrix().getAxisOf(category);
				// A page category the matrix cannot place gives a negative axis and is left as it
				// is.
				if (axis >= 0)
					mutable.setDimensionValue(axis, Integer.MIN_VALUE);
			}
			if (ranges == null)
				ranges = selection.getContiguousCoordinateRanges();
			for (XRange range : ranges)
				if (range.containsWhereSpecified(mutable))
					return false;

			return true;
		}

		@Override
		public void deactivate(Context context)
		{}

		@Override
		public boolean isUserFilter()
		{
			return false;
		}

		@Override
		public ISpreadsheetFilter duplicate()
		{
			// filterSetChanged skips this filter by identity, so this null is never added to the
			// grid's projection.
			return null;
		}

		private void clear()
		{
			ranges = null;
		}

		/**
		 * Each structure callback only drops the cached ranges, so the next isCollapsed rebuilds
		 * them from the selection.
		 */
		public void categoryDidAdd(int axis, QMatrix matrix)
		{
			clear();
		}

		public boolean categoryWillRemove(int axis, QMatrix matrix)
		{
			clear();
			return false;
		}

		public String getTooltipText()
		{
			return null;
		}

		public void itemsDidAdd(QCategory category, int offset, int count, QMatrix matrix)
		{
			clear();
		}

		public void itemsDidMove(int axis, int from, int to, int count)
		{
			clear();
		}

		public boolean itemsWillRemove(QCategory category, int offset, int count, QMatrix matrix)
		{
			clear();
			return false;
		}
	}

}
