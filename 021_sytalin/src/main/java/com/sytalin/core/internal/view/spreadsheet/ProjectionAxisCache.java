/*
 * Caches the location and size of every item offset on one projection axis. The values are built
 * by walking the axis nodes with CacheVisitor, which adds each visible item's dimension and bottom
 * line, gives manually collapsed blocks an indicator, adds outline heights and marks page breaks.
 * Each query calls ensureCache, which rebuilds a whole State after clear marks it stale and
 * publishes it through a volatile field. On top of this, the class finds the offset under a
 * location and walks runs of collapsed items.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.SimpleAxisVisitor;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.BinarySearch;
import com.dornelix.general.core.iapi.collection.IntegerHashtable;
import com.dornelix.general.core.iapi.collection.Searchable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

class ProjectionAxisCache
{
	/**
	 * This is replaced whole on each rebuild. It starts with empty arrays.
	 */
	volatile State state = new State(0);

	class State
	{
		/**
		 * Mapping of offset to spreadsheet location; negative values mark page breaks. All entries shall be initialized at repopulate.
		 */
		int[] locations;
		
		/**
		 * Mapping of offset to spreadsheet dimension. All entries shall be initialized at repopulate.
		 */
		short[] dimensions;
		
		/**
		 * The number of non-collapsed items.
		 */
		int nonCollapsedItemCount = 0;

		/**
		 * The number of nodes (leaf nodes and non-leaf nodes) that have a dimension greater than 0.
		 */
		int nonCollapsedNodeCount = 0;

		/**
		 * The size at the end of the field.
		 */
		int totalSize;

		/**
		 * Whether any node is collapsed manually by the user.
		 */
		boolean hasManuallyCollapsed;

		/**
		 * Holds styles only for offsets that received a non-null line style. Readers fall back to
		 * the interior style when a key is missing.
		 */
		IntegerHashtable<QSpreadsheetLineStyle> lineStyles = new IntegerHashtable<QSpreadsheetLineStyle>();

		State(int length)
		{
			locations = new int[length];
			dimensions = new short[length];
			Arrays.fill(locations, 0);
			Arrays.fill(dimensions, (short) 0);
			lineStyles.clear();
			hasManuallyCollapsed = false;
		}
	}
	
	/**
	 * Cleared only after a successful rebuild, so a failed rebuild is retried on the next access.
	 */
	volatile boolean stale = true;
	ProjectionAxis axis;
	
	ProjectionAxisCache(ProjectionAxis axis)
	{
		this.axis = axis;
	}
	
	volatile int tries = 0;
	private void ensureCache()
	{
		// Double-checked locking: the unlocked read skips the lock once the cache is fresh, and
		// the second check stops a waiting thread from rebuilding again.
		if (stale)
		{
			synchronized (this)
			{
				if (stale)
				{
					State newState = new State(itemCount());

					int length = itemCount();
					// An axis without categories has one item, because itemCount returns the empty
					// product 1. That item takes the axis's empty size.
					if (axis.getCategories().isEmpty())
					{
						newState.locations[0] = 0;
						newState.dimensions[0] = (short) axis.getEmptySize();
						newState.totalSize = (short) axis.getEmptySize();
						newState.nonCollapsedItemCount = 1;
						newState.nonCollapsedNodeCount = 1;
					}
					else
					{
						try
						{
							CacheVisitor visitor = new CacheVisitor(length);
								axis.simpleVisitNodes(visitor);
							visitor.finish();
							
							newState.locations = visitor.locations;
							newState.dimensions = visitor.dimensions;
							newState.nonCollapsedItemCount = visitor.nonCollapsedItemCount;
							newState.nonCollapsedNodeCount = visitor.nonCollapsedNodeCount;
							newState.lineStyles = visitor.lineStyles;
							newState.totalSize = visitor.currentLocation;
							newState.hasManuallyCollapsed = visitor.hasManuallyCollapsed;
						}
						catch (Exception e)
						{
							// The comparison uses the old value, so failures with tries 0 to 3 are
							// raised softly and keep the previous state while stale stays true.
							// The fifth failure in a row throws.
							if (tries++ > 3)
								throw new RuntimeException("Repopulating cache failed!", e);
							else
							{
								SoftException.raise(e);

								if (state == null)
									state = new State(0);								
								return;
							}
						}
					}

					tries = 0;

					// The state is written before stale is cleared, so a reader that sees stale as
					// false also sees the new arrays.
					state = newState;
					stale = false;
				}
			}
		}
	}

	/**
	 * Find the offset of the item in the axis which overlaps this location.
	 */
	public int findOffset(int location)
	{
		ensureCache();

		int rval;
		// A location before the first item gives -1, and one at or past the total size gives the
		// last offset.
		if (location < getItemLocation(0))
			rval = -1;
		else if (location >= state.totalSize)
			rval = itemCount() - 1;
		else
			rval = BinarySearch.search(new SearchableAdaptor(), IntegerCache.get(location));

		// Zero-size collapsed items share the location of the item that follows them. With
		// locations 0, 20, 20, 20 and total 35, location 20 matches only offset 3, and this loop
		// walks back to offset 1.
		while (rval > 0 && getItemLocation(rval - 1) == location)
			rval--;

		return rval;
	}

	/**
	 * Make sure that the cache is cleared, and will be repopulated next access
	 */
	public void clear()
	{
		synchronized (this)
		{
			stale = true;
		}
	}
	
	private class SearchableAdaptor implements Searchable<Object>
	{
		public Comparison compareAt(int index, Object arg2)
		{
			// Returns EqualTo when the location lies between this item's start and the next item's
			// start, or the total size for the last item.
			int location = ((Integer) arg2).intValue();

			if (getItemLocation(index) > location)
				return Comparison.GreaterThan;
			else if (index < state.locations.length - 1)
			{
				if (getItemLocation(index + 1) > location)
					return Comparison.EqualTo;
				else
					return Comparison.LessThan;
			}
			else
			{
				if (state.totalSize > location)
					return Comparison.EqualTo;
				else
					return Comparison.LessThan;
			}

		}

		public int size()
		{
			return state.locations.length;
		}
	}
	public int itemCount()
	{
		// While stale, this computes the product of the category item counts without forcing a
		// rebuild.
		if (stale)
		{
			int rval = 1;

			Iterator<? extends QCategory> cats = axis.getCategories().iterator();
			while (cats.hasNext())
			{
				QCategory next = cats.next();
				rval *= next.getItemCount();
			}
			
			return rval;
		}
		else
			return state.locations.length;
	}

	public int nonCollapsedNodeCount()
	{
		ensureCache();
		return state.nonCollapsedNodeCount;
	}

	public int nonCollapsedItemCount()
	{
		ensureCache();
		return state.nonCollapsedItemCount;
	}

	public int getItemSize(int item)
	{
		ensureCache();
		return state.dimensions[item];
	}

	/**
	 * Returns the location of the item, decoding the page break marker of negative locations.
	 */
	public int getItemLocation(int item)
	{
		ensureCache();
		int rval = state.locations[item];

		if (rval < 0)
			rval = -rval - 1;

		return rval;
	}

	public boolean isPageBreak(int item)
	{
		ensureCache();
		if (state.locations[item] < 0)
			return true;

		return false;
	}

	public int getItemEndLocation(int item)
	{
		ensureCache();
		return getItemLocation(item) + getItemSize(item);
	}
	
	public int getTotalSize()
	{
		ensureCache();
		return state.totalSize;
	}


	public boolean isCollapsed(int item)
	{
		QSpreadsheetLineStyle lineStyle = state.lineStyles.get(item);

		if (lineStyle == null)
		{
			lineStyle = GridStyleConstants.cInteriorLineStyle;
		}

		// An item counts as collapsed when it is no taller than 3 plus its line thickness. This
		// covers zero-size items and indicators drawn with the interior line.
		boolean rval = getItemSize(item) <= 3 + lineStyle.totalThickness();

		return rval;
	}

	public boolean isCollapsed(int start, int end)
	{
		int startLocation = getItemLocation(start);
		int endLocation = getItemLocation(end) + getItemSize(end);

		QSpreadsheetLineStyle lineStyle = getLineStyle(end);

		if (lineStyle == null)
		{
			lineStyle = GridStyleConstants.cInteriorLineStyle;
		}

		// Applies the same threshold to the span from the start of start to the end of end, using
		// the line style of end.
		if (endLocation - startLocation <= 3 + lineStyle.totalThickness())
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Return the line style at the lower location of the item
	 */
	public QSpreadsheetLineStyle getLineStyle(int item)
	{
		ensureCache();
		QSpreadsheetLineStyle rval = state.lineStyles.get(item);

		return rval;
	}

	public int findNextNonCollapsedOffset(int offset)
	{
		// Skips the collapsed run after offset. The result -1 means everything to the end is
		// collapsed.
		offset = findLastCollapsedOffset(offset) + 1;
		
		if (offset == state.dimensions.length)
			offset = -1;

		return offset;
	}

	public int findPreviousNonCollapsedOffset(int offset)
	{
		// Steps back over the collapsed run before offset. The result -1 means nothing before it
		// is visible.
		return findFirstCollapsedOffset(offset) - 1;
	}

	public int findFirstCollapsedOffset(int offset)
	{
		ensureCache();
		
		while (offset > 0 && isCollapsed(offset-  1))
			offset--;
		
		return offset;
	}

	public int findLastCollapsedOffset(int offset)
	{
		ensureCache();
		
		while (offset < state.dimensions.length - 1 && isCollapsed(offset + 1))
			offset++;
		
		return offset;
	}
	
	public int findFirstNonCollapsedOffset()
	{
		// Starting at -1 makes the search begin at offset 0.
		return findNextNonCollapsedOffset(-1);
	}
	
	public int findLastNonCollapsedOffset()
	{
		ensureCache();
		return findPreviousNonCollapsedOffset(state.dimensions.length);
	}

	private class CacheVisitor implements SimpleAxisVisitor
	{
		int[] locations;
		short[] dimensions;
		int nonCollapsedItemCount = 0;
		int nonCollapsedNodeCount = 0;
		IntegerHashtable<QSpreadsheetLineStyle> lineStyles = new IntegerHashtable<QSpreadsheetLineStyle>();

		final double length;
		final int progressIncrement;
		final IProgressManager manager; 
		
		int index = -1;
		/**
		 * Offset of the last item given a height, either a leaf or an indicator.
		 * visitAfterChildren moves a parent's line onto this item.
		 */
		int lastVisibleIndex = -1;
		/**
		 * Thickness last added to currentLocation, kept so a parent's line can replace it.
		 */
		int lastLineStyleHeight;
		int currentLocation = 0;
		boolean withinCollapsed;
		boolean withinPageBreak;
		/**
		 * Set by a manual collapse and kept until the next visible item gives the block its
		 * indicator.
		 */
		boolean needsCollapsedIndicator;
		boolean hasManuallyCollapsed;
		
		Stack<Boolean> collapsedStack;
		Stack<Boolean> pageBreakStack;
		
		public CacheVisitor(int length)
		{
			withinCollapsed = axis.getProjection().isEntirelyCollapsed();
			withinPageBreak = false;
			needsCollapsedIndicator = false;
			
			collapsedStack = new Stack<Boolean>();
			pageBreakStack = new Stack<Boolean>();

			this.length = length;
			nonCollapsedItemCount = 0;
			nonCollapsedNodeCount = 0;
			locations = new int[length];
			dimensions = new short[length];
			Arrays.fill(locations, 0);
			Arrays.fill(dimensions, (short) 0);
			// Progress is updated about every hundredth leaf; with 250 leaves, round(2.5) gives 3.
			progressIncrement = (int) Math.max(1L, Math.round(length / 100.0));

			manager = ThreadProgressManager.getCurrent();
			manager.update(Messages.getString("ProjectionAxisCache_ProgressPanelStatus")); //$NON-NLS-1$
			manager.update(0.0);
			
			hasManuallyCollapsed = false;
		}

		/**
		 * Something collapsed is before this location, Insert the collapsed indicator and set the location. The argument is
		 * the index of this collapsed item, as the cache has not yet been incremented.
		 */
		private void insertCollapsedIndicator(int deferredIndex)
		{
			int indicatorHeight = 0;
			
			lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();

			if (!axis.getProjection().isHideCollapsed())
			{
				indicatorHeight = 3 + lastLineStyleHeight;
				lastVisibleIndex = deferredIndex;
			}
			
			// The indicator takes the offset of the last collapsed item. It gets zero height when
			// the projection hides collapsed items.
			dimensions[deferredIndex] = (short) indicatorHeight;
			currentLocation += indicatorHeight;

			needsCollapsedIndicator = false;
		}
		
		public void visitLeaf(QItem node, QItemContext context)
		{
			index++;

			if (index % progressIncrement == 0)
			{
				manager.update(Messages.getString("ProjectionAxisCache_ProgressPanelStatus")); //$NON-NLS-1$
				manager.update(index / length);
			}
			
			QNodeFormatMutable nodeFormat = axis.getProjection().getNodeFormat(node, context);
			hasManuallyCollapsed |= nodeFormat.isCollapsed();
			
			boolean pageBreak = nodeFormat.isPageBreak();
			// A parent's pending page break is marked on its last leaf.
			if (node.getParent().getLastChild() == node)
				pageBreak = pageBreak || withinPageBreak;

			if (axis.getIgnoreCollapsed())
			{
				visitUncollapsedLeaf(nodeFormat, pageBreak);
			}
			else
			{
				boolean autoCollapsed = withinCollapsed || axis.getSynchronizer().isItemAutoCollapsed(node, context);

				if (nodeFormat.isCollapsed() || autoCollapsed)
				{
					// Auto-collapsed items get zero size but request no indicator.
					needsCollapsedIndicator = needsCollapsedIndicator || !autoCollapsed;
					dimensions[index] = 0;
					locations[index] = currentLocation;
				}
				else
				{
					visitUncollapsedLeaf(nodeFormat, pageBreak);
				}
			}
		}

		private void visitUncollapsedLeaf(QNodeFormatMutable nodeFormat, boolean pageBreak)
		{
			int height = 0;

			// Insert the collapsed indicator if there is a block of collapsed items preceding this one.
			if (!axis.getIgnoreCollapsed() && needsCollapsedIndicator) 
				insertCollapsedIndicator(index - 1);

			height = axis.getDimension(nodeFormat);

			QSpreadsheetLineStyle lineStyle = FormatUtilities.getLineStyle(nodeFormat);
			
			if (lineStyle != null)
			{
				lastLineStyleHeight = lineStyle.totalThickness();
				lineStyles.put(index, lineStyle);
			}
			else
			{
				lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
			}
			
			// Each item's size includes its bottom line.
			height += lastLineStyleHeight;
			
			dimensions[index] = (short) height;
			
			if (pageBreak)
				locations[index] = -(currentLocation + 1);
			else
				locations[index] = currentLocation;
			
			currentLocation += height;
			lastVisibleIndex = index;
			nonCollapsedItemCount++;
			nonCollapsedNodeCount++;
		}

		public void visitBeforeChildren(QNode node, QItemContext context)
		{
			QNodeFormatMutable nodeFormat = axis.getProjection().getNodeFormat(node, context);
			// Rows in Sort mode are never auto-collapsed.
			boolean sorted = axis instanceof ProjectionRowAxis && ((ProjectionRowAxis) axis).getMode() == QRowAxis.Mode.Sort;
			boolean autoCollapsed = !sorted && (withinCollapsed || axis.isNodeAutoCollapsed(node, context));
			
			boolean collapsed = !axis.getIgnoreCollapsed() && (nodeFormat.isCollapsed() || autoCollapsed);
			hasManuallyCollapsed |= nodeFormat.isCollapsed();
			
			//Insert the collapsed indicator if there is a block of collapsed items preceding this one.
			if (!withinCollapsed && needsCollapsedIndicator && !collapsed)
				insertCollapsedIndicator(index);
			
			needsCollapsedIndicator |= !axis.getIgnoreCollapsed() && !withinCollapsed && nodeFormat.isCollapsed() && !autoCollapsed;
							
			if (!withinCollapsed && !collapsed)
			{
				nonCollapsedNodeCount++;
			}
			
			collapsedStack.push(withinCollapsed);
			// Once an ancestor is collapsed, everything below it stays collapsed whatever its own
			// format says.
			withinCollapsed = withinCollapsed || collapsed;
			boolean pageBreak = nodeFormat.isPageBreak();
			
			pageBreakStack.push(withinPageBreak);
			if (node.getParent().getLastChild() == node)
				withinPageBreak = withinPageBreak || pageBreak;
			else
				withinPageBreak = pageBreak;

			// A visible group adds its outline height and a line before its children. That height
			// belongs to no item, so it appears as a gap between item locations.
			if (axis.isOutlineMode() && !withinCollapsed)
			{
				currentLocation += nodeFormat.getOutlineHeight();
				lastLineStyleHeight = GridStyleConstants.cInteriorLineStyle.totalThickness();
				currentLocation += lastLineStyleHeight;
			}
		}
		
		public void finish()
		{
			// Insert the collapsed indicator if there is a block of collapsed items preceding this one.
			if (needsCollapsedIndicator)
				insertCollapsedIndicator(index);
		}

		public void visitAfterChildren(QNode node, QItemContext context)
		{
			if (needsCollapsedIndicator && !withinCollapsed)
			{
				// Insert the collapsed indicator for the collapsed block ending here.
				insertCollapsedIndicator(index);
			}
			
			withinCollapsed = collapsedStack.pop();
			withinPageBreak = pageBreakStack.pop();
			
			// A parent's line replaces the bottom line of the last visible item only when no
			// collapsed block is pending.
			if (!needsCollapsedIndicator && lastVisibleIndex >= 0)
			{
				QNodeFormatMutable nodeFormat = axis.getProjection().getNodeFormat(node, context);
				QSpreadsheetLineStyle lineStyle = FormatUtilities.getLineStyle(nodeFormat);
				if (lineStyle != null)
				{
					// Back out the line size that was already added to the last visible item
					dimensions[lastVisibleIndex] -= lastLineStyleHeight;
					currentLocation -= lastLineStyleHeight;

					lineStyles.put(lastVisibleIndex, lineStyle);

					// Add in the line size of this parent node instead
					lastLineStyleHeight = lineStyle.totalThickness();
					currentLocation += lastLineStyleHeight;
					dimensions[lastVisibleIndex] += lastLineStyleHeight;
						
					int lastLocation = locations[lastVisibleIndex];
					if (lastLocation < 0)
						lastLocation = -lastLocation - 1;
					int newLocation = lastLocation + dimensions[lastVisibleIndex];
						
					for (int ct = 1 + lastVisibleIndex; ct <= index; ct++)
					{
						locations[ct] = newLocation;
					}
				}
			}
		}
	}
	
	public void dimensionsWillChange()
	{
		// Rebuilds now if stale, so later queries use a current cache.
		ensureCache();
	}

	/**
	 * Test whether the axis has any nodes which are manually collapsed
	 */
	public boolean hasManuallyCollapsedNodes()
	{
		ensureCache();
		return state.hasManuallyCollapsed;
	}
}
