/*
 * Keeps several spreadsheet projections aligned along one shared axis: the row axis, or the column
 * axis when `horizontal` is set. The first projection in `projections` is the primary source. A
 * projection added later must have the same primary-axis categories, takes the primary's line,
 * size and collapse node formats, and gets this object registered as its listener. Callbacks from
 * any projection are relayed to the others under the `inUpdate` guard and end in layout
 * invalidation. The class also merges per-category formats from every projection's secondary axis
 * into a cached list rebuilt when `mod` changes. It keeps per-axis secondary size totals that are
 * cleared on each layout or structure event.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.api.grid.format.QNodeFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.NodeContext;
import com.sytalin.core.iapi.view.spreadsheet.QAxisSynchronizer;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalNode;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.IHasScale;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.ReversedList;
import com.dornelix.general.core.iapi.property.IDelta;
import com.dornelix.general.core.iapi.transaction.TransactionManager;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the projection listener adapter so the same instance can be added as a listener to each
 * synchronized projection. Callbacks it does not override fall through to the adapter.
 */
public class ProjectionAxisSynchronizer extends QProjection.ListenerAdapter implements QAxisSynchronizer, SubxPublicCloneable
{
	
	public ProjectionAxisSynchronizer()
	{
		// No initial projection, and `horizontal` is false, so the row axis is the primary axis.
		this(null, false);
	}
	
	public ProjectionAxisSynchronizer(final AbstractProjection initialProjection, final boolean horizontal)
	{
		// True makes the column axis primary and the row axis secondary. `getPrimaryAxis` and
		// `getSecondaryAxis` both read this flag.
		this.horizontal = horizontal;
		if (initialProjection != null)
		{
			TransactionManager.instance().performOutsideTransaction(new Runnable(){
				public void run()
				{
					// The initial projection goes straight into the list, not through a posted
					// `ValueChange` as in `addProjection`. With a single projection,
					// `setPrimarySource` then finds no other projection to align.
					projections.add(initialProjection);
					setPrimarySource(initialProjection);
					wireProjection(initialProjection);
				}});
		}
	}
	
	public void setAxisOrientation(boolean horizontal)
	{
		// Only flips the flag. It does not rewire projections or clear the cached formats and
		// sizes.
		this.horizontal = horizontal;
	}
	
	private void wireProjection(final AbstractProjection projection)
	{
		// Listener registration is posted as an `InsignificantChange`, so redo adds the listener
		// and undo removes it again.
		new InsignificantChange(){
			public void redo()
			{
				projection.addListener(ProjectionAxisSynchronizer.this);
			}
			public void undo()
			{
				projection.removeListener(ProjectionAxisSynchronizer.this);
			}}.post();
	}
	
	private void unwireProjection(final AbstractProjection projection)
	{
		// Mirror of `wireProjection`: redo removes the listener and undo restores it.
		new InsignificantChange(){
			public void redo()
			{
				projection.removeListener(ProjectionAxisSynchronizer.this);
			}
			public void undo()
			{
				projection.addListener(ProjectionAxisSynchronizer.this);
			}}.post();
	}
	
	public void addProjection(QProjection projection)
	{
		// Appends at the end. If the list is empty, the added projection becomes the primary
		// source.
		addProjection(projection, projections.size());
	}
	
	public void addProjection(QProjection projection, int index)
	{
		// Copy-on-write: the live list is never edited in place but replaced through a posted
		// `ValueChange` that carries both the old and the new list.
		List<AbstractProjection> copy = CollectionUtilities.createArrayList(projections);
		AbstractProjection abstractProjection = (AbstractProjection) projection;
		// Checks structure before anything is posted, so a mismatched projection throws and leaves
		// the synchronizer unchanged.
		assertCanAdd(abstractProjection);
		ProjectionAxis axis = getPrimaryAxis(abstractProjection);
		RowAxisSorter primarySorter = null;
		// The primary's row sorter is captured before the list changes. It is only taken when the
		// primary axis is the row axis and a primary already exists, so the first projection added
		// never triggers a merge.
		if (axis == abstractProjection.getRowAxis() && getPrimarySource() != null)
		{
			primarySorter = getPrimarySource().getRowAxis().getSorter();
		}
		copy.add(index, abstractProjection);
		// Bumping `mod` makes the next `getCategoryFormats` call rebuild, because `formatsMod` no
		// longer matches.
		mod++;
		new ValueChange<List<AbstractProjection>>(projections, copy){
			protected void set(List<AbstractProjection> value)
			{
				projections = value;
			}}.post();
		// Copies the primary's synchronized size and line formats onto the new projection. This is
		// skipped when the new projection was inserted at index 0 and is itself the primary.
		synchronizePrimarySizeInfo(abstractProjection);
		wireProjection(abstractProjection);
		axis.setSynchronizer(this);
		if (getPrimarySource() != null && abstractProjection != getPrimarySource())
		{
			// Aligns the row-axis mode and header visibility of the newcomer with the primary.
			synchronizeProjectionState(getPrimarySource(), abstractProjection);
		}
		new NotifyChange(){
			protected void change()
			{
				clearCaches();
				clearSecondaryFormats();
			}}.post();
		if (primarySorter != null)
		{
			// Merges the new row axis into the sorter of the previous primary's row axis.
			primarySorter.merge((ProjectionRowAxis) axis);
		}
		// A null sender matches no projection, so every projection, including the new one, has its
		// layout invalidated.
		sheetLayoutChanged(null);
	}
	
	private void assertCanAdd(AbstractProjection projection)
	{
		// Compares the category sequences element by element and in order. For example, a primary
		// axis of [Region, Year] against a new one of [Year, Region] throws. The first projection
		// always passes because there is no primary yet.
		ProjectionAxis axis = getPrimaryAxis(projection);
		if (getPrimarySource() != null)
		{
			ProjectionAxis ref = getPrimaryAxis(getPrimarySource());
			if (!Arrays.equals(ref.getCategories().toArray(), axis.getCategories().toArray()))
			{
				throw new RuntimeException("Cannot synchronize on axis.  Structure does not match");
			}
		}
	}
	
	public void removeProjection(QProjection projection)
	{
		// Removal uses the same copy-on-write and `mod` steps as `addProjection`.
		List<AbstractProjection> copy = CollectionUtilities.createArrayList(projections);
		AbstractProjection abstractProjection = (AbstractProjection) projection;
		
		copy.remove(abstractProjection);
		mod++;
		new ValueChange<List<AbstractProjection>>(projections, copy){
			protected void set(List<AbstractProjection> value)
			{
				projections = value;
			}}.post();
		unwireProjection(abstractProjection);
		// Taken from the list head as it stands after the removal was posted. It is null when no
		// projection is left, and then no sorter unmerge happens.
		ProjectionAxis previousAxis = getPrimaryAxis(getPrimarySource()); 
		ProjectionAxis axis = getPrimaryAxis(abstractProjection);
		// The removed projection's axis gets its own single-member synchronizer with the same
		// orientation. That constructor makes the projection its primary and wires it.
		axis.setSynchronizer(new ProjectionAxisSynchronizer(abstractProjection, horizontal));
		new NotifyChange(){
			protected void change()
			{
				clearCaches();
				clearSecondaryFormats();
			}}.post();
		if (axis == abstractProjection.getRowAxis() && previousAxis != null)
		{
			((ProjectionRowAxis)axis).getSorter().unmerge((ProjectionRowAxis) axis, (ProjectionRowAxis)previousAxis);
		}
		// Invalidated directly because `sheetLayoutChanged(null)` below only reaches projections
		// still in the list.
		abstractProjection.invalidateLayout(true);
		sheetLayoutChanged(null);
	}

	private AbstractProjection getPrimarySource()
	{
		// The primary source is simply whichever projection is at index 0, and null when the list
		// is empty.
		return projections.size() > 0 ? projections.get(0) : null;
	}
	
	private void setPrimarySource(AbstractProjection primarySource)
	{
		// The loop compares against the current list head, not against the argument. Every
		// non-head projection is re-aligned.
		if (primarySource.getFormatSource().nodeFormats != null)
		{
			for (AbstractProjection projection : projections)
			{
				if (projection != getPrimarySource())
				{
					synchronizePrimarySizeInfo(projection);
				}
			}
		}
	}
	
	/**
	 * Works in two passes on nodes whose category lies on the projection's primary axis. First,
	 * each existing node format list is reset to the primary's default size info. Then the
	 * primary's per-context size entries are layered on top. Does nothing when called for the
	 * primary itself.
	 */
	private void synchronizePrimarySizeInfo(AbstractProjection projection)
	{
		ProjectionAxis axis = getPrimaryAxis(projection);
		NodeFormat defaultSizeInfo = getSizeInfo(getPrimarySource().getDefaultNodeFormat());
		if (projection != getPrimarySource())
		{
			// Iterates a snapshot of the keys because `setNodeFormatListFor` is called on the same
			// projection inside the loop.
			for (QNode node : new HashSet<QNode>(projection.getFormatSource().nodeFormats.keySet()) )
			{
				if (node != null && axis.hasCategory(node.getCategory()))
				{
					// Cloned so the stored list is not mutated in place. The modified copy is then
					// set back.
					NodeFormatList list = projection.getNodeFormatListFor(node).clone();
					list.apply(new NodeContext(), defaultSizeInfo, defaultSizeInfo);
					projection.setNodeFormatListFor(node, list);
				}
			}
			for (QNode node : getPrimarySource().getFormatSource().nodeFormats.keySet() )
			{
				if (node != null && axis.hasCategory(node.getCategory()))
				{
					NodeFormatList refList = getPrimarySource().getNodeFormatListFor(node);
					NodeFormatList list = projection.getNodeFormatListFor(node);
					// Nodes the projection has no format list for get a fresh list, so the
					// primary's entries still reach them.
					if (list == null)
					{
						list = new NodeFormatList();
					}
					else
					{
						list = list.clone();
					}
					for (Iterator<NodeFormatList.Entry> iterator = refList.entryIterator(); iterator.hasNext(); )
					{
						NodeFormatList.Entry entry = iterator.next();
						NodeFormat sizeInfo = getSizeInfo(entry.format); 
						// Only entries whose filtered format carries at least one synchronized
						// property are copied. Other formatting such as fonts or colors stays per
						// projection.
						if (sizeInfo.hasProperties())
						{
							list.apply(entry.context, sizeInfo, defaultSizeInfo);
						}
					}
					projection.setNodeFormatListFor(node, list);
				}
			}
		}
	}

	private NodeFormat getSizeInfo(NodeFormat format)
	{
		// Builds a format from `format` and `cSynchronizedProperties`, so only line, doubling,
		// collapse and size values pass between projections.
		return NodeFormat.cFactory.create(format, cSynchronizedProperties);
	}

	protected ProjectionAxis getPrimaryAxis(AbstractProjection projection)
	{
		// A null projection yields null. `removeProjection` relies on this when the list has
		// become empty.
		if (projection == null)
		{
			return null;
		}
		if (horizontal)
		{
			return (ProjectionAxis) projection.getColumnAxis();
		}
		else
		{
			return (ProjectionAxis) projection.getRowAxis();
		}
	}
	
	protected ProjectionAxis getSecondaryAxis(AbstractProjection projection)
	{
		// Always the axis opposite the primary. Unlike `getPrimaryAxis`, it has no null check.
		if (horizontal)
		{
			return (ProjectionAxis) projection.getRowAxis();
		}
		else
		{
			return (ProjectionAxis) projection.getColumnAxis();
		}
	}
	
	public boolean synchronizesProjection(QProjection projection)
	{
		return projections.contains(projection);
	}
	
	public List<QProjection> getProjections()
	{
		// Returns a fresh list on every call, so callers can modify it without touching the
		// synchronizer.
		List<QProjection> retValue = CollectionUtilities.createArrayList();
		for (AbstractProjection projection : projections)
		{
			retValue.add(projection);
		}
		return retValue;
	}
	
	public boolean isSynchronizingMulipleViews()
	{
		// True only with two or more projections.
		if (projections.size() > 1)
		{
			return true;
		}
		return false;
	}
	
	public boolean isItemAutoCollapsed(QItem node, QItemContext context)
	{
		Boolean isFiltered = null;
		Boolean hideEmpty = null;
		// Only projections whose primary axis holds the item's category and that hide empty
		// offsets or have filters take part. If none qualifies, both flags stay null and the
		// method returns false.
		for (AbstractProjection projection : projections)
		{
			ProjectionAxis primaryAxis = getPrimaryAxis(projection); 
			if (primaryAxis.hasCategory(node.getCategory()) && 
					(primaryAxis.isHideEmptyOffsets()||projection.hasFilters()))
			{
				// The coordinate is sized to the matrix arity and filled from the item context and
				// then the page axis. The item's own index is written last into the dimension of
				// its category.
				final XCoordinate.Mutable scratch = XCoordinate.cFactory.createMutable(projection.getMatrix().getArity());
				context.fillCoordinate(scratch, projection.getMatrix());
				projection.getPageAxis().fillCoordinate(scratch);
				scratch.setDimensionValue(projection.getMatrix().getAxisOf(node.getCategory()), node.getItemIndex());
				if (hideEmpty == null)
				{
					hideEmpty = primaryAxis.isHideEmpty(scratch);
				}
				else
				{
					// Emptiness is ANDed across projections. For example, if A finds the slice
					// empty and B does not, the item is not auto-collapsed for being empty.
					hideEmpty = hideEmpty && primaryAxis.isHideEmpty(scratch);
				}
				if (projection.hasFilters())
				{
					if (isFiltered == null)
					{
						isFiltered = projection.filterSet.isSliceCollapsed(scratch);
					}
					else
					{
						// Filtering is ORed, so one projection whose filter collapses the slice is
						// enough to collapse the item everywhere.
						isFiltered = isFiltered || projection.filterSet.isSliceCollapsed(scratch);
					}
				}
			}
		}
		if (isFiltered == null)
		{
			isFiltered = false;
		}
		if (hideEmpty == null)
		{
			hideEmpty = false;
		}
		return isFiltered || hideEmpty; 
	}
	
	public ProjectionAxisSynchronizer clone()
	{
		// The synchronizer and each of its projections are cloned inside one `begin`/`end`
		// context, and `end` runs even when cloning throws.
		XCloneContext.cInstance.begin();
		try
		{
			ProjectionAxisSynchronizer clone = (ProjectionAxisSynchronizer)XCloneContext.cInstance.clone(this, (ProjectionAxisSynchronizer)super.clone());
			// The clone starts with no merged formats, so it rebuilds them from its own
			// projections. It also gets a new list, so it does not share the original's list.
			clone.secondaryFormats = null;
			clone.projections = CollectionUtilities.createArrayList();
			for (AbstractProjection projection : projections)
			{
				AbstractProjection clonedProjection = (AbstractProjection)XCloneContext.cInstance.clone(projection);
				clone.projections.add(clonedProjection);
				// The clone registers itself on the cloned projections, not on the originals.
				clone.wireProjection(clonedProjection);
			}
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
	
	// ----------------------------------------------------------------------------------------------
	
	
	//
	// ------------------------------- QAxisSynchronizer Implementation---------------------------------
	//
	
	
	public static Set<XProperty<? super QNodeFormat, ?>> cSynchronizedProperties = CollectionUtilities.createHashSet();
	
	/**
	 * A static set shared by every instance. It names the node format properties that
	 * `getSizeInfo` keeps when formats pass from the primary to the other projections.
	 */
	static
	{
		cSynchronizedProperties.add(IHasLine.lineColor);
		cSynchronizedProperties.add(IHasLine.lineThickness);
		cSynchronizedProperties.add(IHasLine.linePattern);
		cSynchronizedProperties.add(IHasDoubleLine.doubled);
		cSynchronizedProperties.add(IHasDoubleLine.doubleSpacing);
		cSynchronizedProperties.add(QNodeFormatMutable.collapsed);
		cSynchronizedProperties.add(QNodeFormatMutable.outlineHeight);
		cSynchronizedProperties.add(QNodeFormatMutable.primaryHeight);
		cSynchronizedProperties.add(QNodeFormatMutable.primaryWidth);
	}
	
	private void clearAllCaches()
	{
		// Clears the per-axis size totals and then the merged category formats, each in its own
		// posted `NotifyChange`.
		clearCaches();
		new NotifyChange(){
			protected void change()
			{
				clearSecondaryFormats();
			}}.post();
	}
	
    public void addCategory(ProjectionAxis axis, QInternalCategory category)
    {
    	clearAllCaches();
    }
    
    public void removeCategory(ProjectionAxis axis, QInternalCategory category)
    {
    	clearAllCaches();
    }
    
    protected void groupAddedRemoved()
    {
    	clearAllCaches();
    }
	
	/**
	 * Synchronized on the same monitor as `getCategoryFormats`, so a clear cannot interleave with
	 * a rebuild.
	 */
	private synchronized void clearSecondaryFormats()
	{
		secondaryFormats = null;
	}

	public synchronized List<CategoryFormatNode> getCategoryFormats()
	{
		// Rebuilt lazily when the cache was cleared or when `mod` moved after an add or remove.
		if (secondaryFormats == null || mod != formatsMod)
		{
			List<CategoryFormatNode> localSecondaryFormats = CollectionUtilities.createArrayList();
			for (AbstractProjection projection : projections)
			{
				// Same choice as `getSecondaryAxis`. A projection lacking that axis adds nothing.
				ProjectionAxis axis = horizontal ? (ProjectionAxis)projection.getRowAxis() : (ProjectionAxis)projection.getColumnAxis();
				if (axis != null)
				{
					int index = 0;
					
					// Categories are walked innermost first, so slot 0 always holds the innermost
					// category. For example, with P1 = [A, B] and P2 = [C], slot 0 gets B and then
					// C merged in, and slot 1 gets A only.
					for (QCategory sect : ReversedList.create(axis.getCategories()))
					{
						if (index < localSecondaryFormats.size())
						{
							localSecondaryFormats.get(index).addCategoryFormat(projection.getCategoryFormatFor(sect));
						}
						else
						{
							localSecondaryFormats.add(new CategoryFormatNode(projection.getCategoryFormatFor(sect), this, axis));
						}
						index++;
					}
				}
			}
			// The merged list is built locally and published at the end, together with the `mod`
			// it was built for.
			formatsMod = mod;
			secondaryFormats = localSecondaryFormats;
		}
		return secondaryFormats;
	}
	
	private int getCategoryIndex(QCategory category, ProjectionAxis axis)
	{
		// Converts a position on the axis into the innermost-first slot used by
		// `getCategoryFormats`. With three categories, position 0 maps to slot 2. A category not
		// on the axis returns -1 unchanged.
		int index = axis.getCategories().indexOf(category);
		if (index >= 0) {
            return  (axis.getCategories().size() - 1) - index;
        }
		return index;
	}
	
	public int getDepth(QInternalCategory item, ProjectionAxis axis)
	{
		int categoryIndex = getCategoryIndex(item, axis);
		// Depth is the number of level formats merged into that category's slot.
		return (getCategoryFormats().get(categoryIndex)).levelFormats.size();
	}

	public QHasSecondarySizeInfo getSecondarySizeInfo(QCategory category, ProjectionAxis axis)
	{
    	// Unscaled, with a scale factor of 1.0.
    	return getSecondarySizeInfo(category, axis, 1.0);
	}
	
	public QHasSecondarySizeInfo getSecondarySizeInfo(QCategory category, ProjectionAxis axis, double scale)
	{
		return new SecondarySizeInfo(
								(QInternalCategory) category,
								axis,
								(getCategoryFormats().get(getCategoryIndex(category, axis))),
								scale);
	}
	
	public QHasSecondarySizeInfo getDescriptorCategory(QCategory category, ProjectionAxis axis)
	{
		// In outline mode, the slot with the most descriptor formats is used whatever the
		// category. On a tie, the strict comparison keeps the earliest slot.
		if (axis.isOutlineMode())
		{
			int catIndex = 0;
			int maxDescriptors = 0;
			// Calling `getCategoryFormats` first guarantees `secondaryFormats` is built before the
			// loop reads the field directly.
			int end = getCategoryFormats().size();
			for (int cat = 0; cat < end; cat++)
			{
				if (secondaryFormats.get(cat).descriptorFormats.size() > maxDescriptors)
				{
					catIndex = cat;
					maxDescriptors = secondaryFormats.get(cat).descriptorFormats.size();
				}
			}
	    	return new SecondarySizeInfo((QInternalCategory)category, axis, secondaryFormats.get(catIndex) );
		}
		else
	    	return new SecondarySizeInfo((QInternalCategory)category, axis, getCategoryFormats().get(getCategoryIndex(category, axis)) );
	}

	protected List<QInternalCategory> getSecondaryCategoriesAt(int index)
	{
		List<QInternalCategory> list = CollectionUtilities.createArrayList();
		
		for (AbstractProjection projection : projections)
		{
			ProjectionAxis axis = getSecondaryAxis(projection);
			// The index counts from the innermost category. Projections with fewer secondary
			// categories are skipped, so the result can be shorter than the projection list. For
			// example, index 1 on a three-category axis picks position 1.
			int catIndex = axis.getCategories().size() - index - 1;
			if (catIndex >= 0)
			{
				list.add(axis.getCategory(catIndex));
			}
		}
		return list;
	}
	
    /**
     * Per-axis cache of `getTotalSecondarySize` results, emptied by `clearCaches`.
     */
    private Map<ProjectionAxis, Integer> totalSizes = CollectionUtilities.createHashMap(); 
        
    public int getTotalSecondarySize(ProjectionAxis axis)
    {
    	Integer total = totalSizes.get(axis);
    	if (total == null)
    	{
        	int totalSize = 0;
        	totalSize = 0;
        	int end = axis.getCategories().size();
        	// Outline mode adds the indents of levels 1 through depth−1 of every category. Only
        	// the last category adds its deepest level's width plus the exterior line thickness,
        	// and then the descriptor column width is added.
        	if (axis.isOutlineMode())
        	{
	        	for (int ct = 0; ct < end; ct++)
	        	{
	    			QInternalCategory category = axis.getCategory(ct);
	    			CategoryFormatNode node = getCategoryFormats().get(getCategoryIndex(category, axis));
	    			int depth = node.levelFormats.size();
                    for (int level=1; level<depth; level++) {
                        totalSize += node.getLevelFormat(level, axis.getProjection().getScale()).getIndent();
                    }
                    if( ct == (end - 1) ) { // Getting the width of the last category (regardless of is has
                                            // its own membership set or not.)
                       totalSize += node.getLevelFormat(depth - 1,
                                axis.getProjection().getScale())
                                .getSecondaryWidth();
                        totalSize += GridStyleConstants.cExteriorLineStyle
                                .totalThickness();
                    }
                }
                // Skipped for an axis without categories, which then totals 0.
                if( end > 0 ){
                    // Add the width of the descriptor columns.
                    final QInternalCategory category = axis
                            .getCategory(end-1);
                    final QHasSecondarySizeInfo info =
                            getDescriptorCategory(category, axis);
                    totalSize += info.getTotalDescriptorWidth();
                  }
        	}
        	else
        	{
		    	// Otherwise, every level and every item descriptor of each category contributes
		    	// its height (when the axis is horizontal) or its width, plus its line thickness.
		    	// For example, levels of width 40 and 30 with 1-pixel lines give 72 before
		    	// descriptors.
		    	for(int ct=0;ct<end;ct++)
		    	{
	    			QInternalCategory category = axis.getCategory(ct);
	    			CategoryFormatNode node = getCategoryFormats().get(getCategoryIndex(category, axis));
	    			int depth = node.levelFormats.size();
		    		for(int level=0;level<depth;level++)
		    		{
		    			QLevelFormat format = node.getLevelFormat(level, axis.getProjection().getScale());
		                // This reads the axis's own `isHorizontal` field, not this synchronizer's
		                // `horizontal` flag.
		                if (axis.isHorizontal)
		                {
		                    totalSize += format.getSecondaryHeight();
		                    totalSize += FormatUtilities.getTotalSecondaryLineThickness( format );
		                }
		                else
		                {
		                    totalSize += format.getSecondaryWidth();
		                    totalSize += FormatUtilities.getTotalSecondaryLineThickness( format );
		                }
		    		}

	                for (String descriptor : node.itemDescriptors) {
	                	QLevelFormat format = node.getDescriptorLevelFormat(descriptor, axis.getProjection().getScale());
		                if (axis.isHorizontal)
		                {
		                    totalSize += format.getSecondaryHeight();
		                }
		                else
		                {
		                    totalSize += format.getSecondaryWidth();
		                }
		                totalSize += FormatUtilities.getTotalSecondaryLineThickness( format );
					}
		    	}
        	}
	    	total = new Integer(totalSize);
	    	totalSizes.put(axis, total);
		}
		return total.intValue();
	}
	
	public QSpreadsheetLineStyle getSecondaryLineStyle(QInternalNode node, int level, ProjectionAxis axis)
	{
		// Uses the projection's current scale, so line styles follow zoom.
		return getSecondarySizeInfo(node.getCategory(), axis, axis.getProjection().getScale()).getFormatForLevel(level).getSecondaryLineStyle();
	}

	
	// ----------------------------------------------------------------------------------------------
	
	
	public void setEmptySize(ProjectionAxis projectionAxis, final int value)
	{
    	// The value goes to every projection's primary axis, including the one that triggered the
    	// call.
    	for (AbstractProjection projection : projections)
    	{
			ProjectionAxis axis = getPrimaryAxis(projection);
			axis._setEmptySize(value);
		}
	}
	
	
	// ----------------------------------------------------------------------------------------------
	
	private volatile int mod = 0;
    /**
     * Starts at -1 while `mod` starts at 0, so the first `getCategoryFormats` call always builds.
     */
    private int formatsMod = -1;
    /**
     * Merged innermost-first category formats. Null means rebuild on next access.
     */
    private List<CategoryFormatNode> secondaryFormats;
    /**
     * Order matters because index 0 is the primary source. The list is replaced as a whole, never
     * edited in place.
     */
    protected List<AbstractProjection> projections = CollectionUtilities.createArrayList();
    protected boolean horizontal = false;
	/**
	 * Set while events are relayed or deltas applied. The callbacks this synchronizer gets back
	 * from the other projections, where it is also registered, see the flag and return without
	 * relaying again.
	 */
	private boolean inUpdate = false;
	
	protected void clearCaches()
	{
		// The size totals are cleared inside a posted `NotifyChange`, not directly.
		new NotifyChange(){
			protected void change()
			{
				totalSizes.clear();
			}}.post();
	}
	
	// ----------------------------------------------------------------------------------------------

	
	//
	// ------------------------------- Listener Implementation---------------------------------
	//


	public void itemsDidAdd(QProjection sender, QCategory category, int offset, int length)
	{
		// Item additions and removals are passed to the adapter only and are not relayed.
		super.itemsDidAdd(sender, category, offset, length);
	}
	
	public void itemsDidRemove(QProjection sender, QCategory category)
	{
		super.itemsDidRemove(sender, category);
	}
	
	public void nodeFormatChanged(QProjection sender, QNode node)
	{
		// Only node changes on the sender's primary axis are shared, because secondary axes are
		// not synchronized.
		if (sender.getAxisOf(node) == getPrimaryAxis((AbstractProjection)sender))
		{
			// model is already updated, other views still need to be notified.  
			if (!inUpdate)
			{
				inUpdate = true;
				try 
				{
					for (AbstractProjection projection : projections)
					{
						if (projection != sender)
						{
							// Every listener on the other projections is told, which includes this
							// synchronizer. The `inUpdate` guard stops that echo from relaying
							// again.
							for (QProjection.Listener listener : projection.getListenerArray(QProjection.Listener.class))
							{
								listener.nodeFormatChanged(projection, node);
							}
						}
					}
				}
				finally
				{
					inUpdate = false;
				}
			}
		}
	}
	
	public void rangesDidCollapse(QProjection sender, QCategoryAxis axis)
	{
		if (axis == getPrimaryAxis((AbstractProjection)sender))  
		{
			// model is already updated, other views still need to be notified.  
			if (!inUpdate)
			{
				inUpdate = true;
				try 
				{
					for (AbstractProjection projection : projections)
					{
						if (projection != sender)
						{
							for (QProjection.Listener listener : projection.getListenerArray(QProjection.Listener.class))
							{
								// Each receiving projection is handed its own primary axis, not
								// the sender's axis.
								listener.rangesDidCollapse(projection, getPrimaryAxis(projection) );
							}
						}
					}
				}
				finally
				{
					inUpdate = false;
				}
			}
		}
	}
	
	public void rangesDidExpand(QProjection sender, QCategoryAxis axis)
	{
		if (axis == getPrimaryAxis((AbstractProjection)sender))
		{
			// model is already updated, other views still need to be notified.  
			if (!inUpdate)
			{
				inUpdate = true;
				try 
				{
					for (AbstractProjection projection : projections)
					{
						if (projection != sender)
						{
							for (QProjection.Listener listener : projection.getListenerArray(QProjection.Listener.class))
							{
								// Same relay as for collapsing, with each projection's own primary
								// axis passed along.
								listener.rangesDidExpand(projection, getPrimaryAxis(projection) );
							}
						}
					}
				}
				finally
				{
					inUpdate = false;
				}
			}
		}
	}
	
	public void descriptorsChanged(QProjection sender, QCategory category)
	{
		// Descriptor changes only drop cached sizes and merged formats. Nothing is forwarded to
		// the other projections.
		if (!inUpdate)
		{
			clearCaches();
			new NotifyChange(){
				public void change()
				{
					clearSecondaryFormats();
				}}.post();
		}
	}
	
	public void sheetLayoutChanged(QProjection sender)
	{
		if (!inUpdate)
		{
			// The size cache is cleared before relaying, so the re-laid-out projections recompute
			// their totals.
			clearCaches();
			// model is already updated, other views still need to be notified.  
			inUpdate = true;
			try 
			{
				for (AbstractProjection projection : projections)
				{
					if (projection != sender)
					{
						// With a non-null sender, the sender's row mode and header visibility are
						// pushed to each other projection. The sender itself is not invalidated
						// here.
						if (sender != null)
						{
							synchronizeProjectionState(sender, projection);
						}
						projection.invalidateLayout(true);
					}
				}
			}
			finally
			{
				inUpdate = false;
			}
		}
	}
	
	public void categoryDidAdd(QProjection sender, QCategory category)
	{
		// Category, filter and sort events are all handled as a full layout change through
		// `sheetLayoutChanged`.
		sheetLayoutChanged(sender);
	}
	
	public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex)
	{
		sheetLayoutChanged(sender);
	}
	
	public void categoryDidRemove(QProjection sender, QCategory category)
	{
		sheetLayoutChanged(sender);
	}
	
	public void filterResultsChanged(QProjection sender)
	{
		sheetLayoutChanged(sender);
	}
	
	public void filterSetChanged(QProjection sender)
	{
		sheetLayoutChanged(sender);
	}

	public void sortChanged(QProjection sender)
	{
		sheetLayoutChanged(sender);
	}

	protected void synchronizeProjectionState(QProjection source, QProjection sink)
	{
		QRowAxis.Mode mode = source.getRowAxis().getMode();
		// The mode is set only when it differs, and only when the sink has a row axis.
		if (sink.getRowAxis() != null && sink.getRowAxis().getMode() != mode)
		{
			sink.getRowAxis().setMode(mode);
		}
		
		// Header visibility is copied for the secondary side: row headers in horizontal mode,
		// column headers otherwise.
		if (horizontal && sink.getRowAxis() != null) {
            sink.setRowHeaderVisible(source.isRowHeaderVisible());
        }
		else if (!horizontal && sink.getColumnAxis() != null) {
            sink.setColumnHeaderVisible(source.isColumnHeaderVisible());
        }
	}
	
	public void sheetPageChanged(QProjection sender, QCategory category, QItem item)
	{
		if (!inUpdate)
		{
			clearCaches();
			// model is already updated, other views still need to be notified.  
			inUpdate = true;
			try 
			{
				for (AbstractProjection projection : projections)
				{
					if (projection != sender)
					{
						// The other projections are told through `notifySheetPageChanged` so they
						// show the same page item.
						projection.notifySheetPageChanged((QInternalCategory) category, (QInternalItem) item);
					}
				}
			}
			finally
			{
				inUpdate = false;
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------

	
	//
	// ------------------------------- IPropertyObject.Listener Implementation---------------------------------
	//

	public <T extends IPropertyObject.Mutable, V> void propertyDidChange(final T object, final XProperty<? super T,V> property, 
	                                                    V oldValue, V newValue) 
	{
		// Only properties chosen by `isSynchronizedProperty` are copied, and never while a relay
		// is already running.
		if (!inUpdate && isSynchronizedProperty(property))
		{
			try
			{
				inUpdate = true;
				for (QProjection projection : projections)
				{
					if (projection != object)
					{
						setProperty(projection, (XProperty<QProjection, V>) property, newValue);
					}
				}
			}
			finally
			{
				inUpdate = false;
			}
			// Runs after `inUpdate` is reset, so the layout relay is not suppressed by its own
			// guard.
			sheetLayoutChanged(null);
		}
	}

	private boolean isSynchronizedProperty(XProperty<?, ?> property)
	{
		// Header visibility and hide-empty settings are synchronized only on the side matching the
		// orientation. Default lines, hide-collapsed and scale are synchronized in either
		// orientation.
		if (((property == QProjection.columnHeaderVisible || property == QProjection.hideEmptyRows ) && !horizontal) 
				|| ((property == QProjection.rowHeaderVisible || property == QProjection.hideEmptyColumns ) && horizontal))
		{
			return true;
		}
		else if (property == QProjection.drawDefaultLines || property == QProjection.hideCollapsed || property == IHasScale.scale)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private <V> void setProperty(QProjection projection, XProperty<QProjection, V> property, V value)
	{
		try
		{
			// The value is set only when it differs, which avoids extra change events.
			if (!ObjectUtilities.equals(property.get(projection), value))
			{
				property.set(projection, value);
			}
		}
		catch (MultipleValueException e)
		{
			// When the current value cannot be read as a single value, the new value is set
			// without comparing.
			property.set(projection, value);
		}
	}
	
	// ----------------------------------------------------------------------------------------------
	
	private static final XMLTag sHorizontalTag = new XMLBooleanTag("horizontal");
	
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = CollectionUtilities.createArrayList();
		// The orientation is the only value exposed as an XML tag. The projections are not among
		// these tags.
		tags.add(sHorizontalTag);
		return tags;
	}
	
	public Object getXMLTagValue(XMLTag tag)
	{
		if (tag == sHorizontalTag)
		{
			return horizontal;
		}
		throw new InvalidTagException(this, tag);
	}
	
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == sHorizontalTag)
		{
			// The value must be a `Boolean`. Any other tag throws `InvalidTagException`.
			horizontal = ((Boolean)value).booleanValue();
			return;
		}
		throw new InvalidTagException(this, tag);
	}
	
	// ----------------------------------------------------------------------------------------------
	
	public AbstractProjection getAdjacentProjection(AbstractProjection view, int offset)
	{
		// For example, with [P0, P1, P2], P1 with offset -1 gives P0, and P1 with offset 2 gives
		// index 3 and so null. A view not in the list stays at -1 and also gives null.
		int index = projections.indexOf(view);
		if (index >= 0)
		{
			index += offset;
		}
		if (index >= 0 && index < projections.size())
		{
			return projections.get(index);
		}
		return null;
	}

	public <V> void apply(QInternalNode node, QItemContext context, XProperty<? super QHasNodeFormat,V> property, IDelta<V> delta)
	{
		// The delta is applied to every projection directly. `inUpdate` keeps the change callbacks
		// this causes from being relayed a second time.
		inUpdate = true;
		try {
			for (AbstractProjection projection : projections)
			{
				projection.getFormatSource().applyNodeFormatDelta(node,context,property,delta);
			}
		} finally {
			inUpdate = false;
		}
	}
	
	public boolean canApply(QInternalNode node, QItemContext context, XProperty<? super QHasNodeFormat,?> property)
	{
		// All-or-nothing: a single projection that refuses blocks the change. An empty list
		// returns true.
		for (AbstractProjection projection : projections)
		{
			if (!projection.getFormatSource().canApplyNodeFormatDelta(node,context,property)) {
                return false;
            }
		}
		return true;
	}
	
	public <V> V get(QInternalNode node, QItemContext context, XProperty<? super QHasNodeFormat,V> property)
	{
		// Reads from the primary source alone. On an empty list, `List.get(0)` throws.
		return projections.get(0).getFormatSource().getNodeFormatProperty(node, context, property);
	}
}
