/*
 * Presents a row axis in sorted order without moving its data: SortContext entries, newest first,
 * drive a quick sort over a permutation of leaf row offsets, and sortedToNative and nativeToSorted
 * translate positions in both directions. Changes to the contexts only mark the mapping stale
 * through a posted NotifyChange, and the next translation call rebuilds it under the object lock.
 * Several axes can share one sorter through merge and get their own again through unmerge. The
 * contexts and the source axis are saved and restored as XML tags.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.iapi.view.spreadsheet.SortContext;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.Comparison;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.change.ChangeList;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.ListIterator;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.collection.Sortable;
import com.dornelix.general.core.iapi.collection.SubxList;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RowAxisSorter
	implements SubxPublicCloneable, IXMLable
{
	private static final int sMaxSortContexts = 5;

	/**
	 * Entry i is the native leaf offset shown at sorted position i, and nativeToSorted is its
	 * inverse, so sortedToNative {2,0,1} gives nativeToSorted {1,2,0}.
	 */
	protected int[] sortedToNative; // sortedToNative[7] = 2;  3rd row is really the 8th
	protected int[] nativeToSorted; // nativeToSorted[2] = 7;
	protected boolean mappingIsStale;
	ProjectionRowAxis sourceAxis;

	/**
	 * Index 0 is the primary sort; later entries only break ties left by earlier ones.
	 */
	protected ChangeList<SortContext> sortContexts=ChangeList.create(sMaxSortContexts);


	/**
	 * Binds only when no axis is bound yet or the same axis is passed, and only if that axis has a
	 * projection, so a sorter already bound elsewhere keeps its axis; the existing contexts are
	 * then pointed at that projection.
	 */
	public void initialize(ProjectionRowAxis  sourceAxis) {
		if((this.sourceAxis==null||this.sourceAxis==sourceAxis)&&sourceAxis.getProjection()!=null) {
			this.sourceAxis = sourceAxis;

			if(sortContexts != null) {
				for(SortContext context : sortContexts) {
					context.setProjection(this.sourceAxis.getProjection());
				}
			}
		}
	}
	/**
	 * Assigns the axis by posting a ValueChange that carries the old and new axis, instead of
	 * writing the field directly.
	 */
	void setSourceAxis(final ProjectionRowAxis newAxis) {
		new ValueChange<ProjectionRowAxis>(this.sourceAxis, newAxis) {
			@Override
			protected void set(ProjectionRowAxis get) {
				sourceAxis = get;
			}
		}.post();
	}

	public ProjectionRowAxis getSourceAxis() {
		return sourceAxis;
	}

	public SortContext getPrimarySortContext() {
		if(sortContexts.size() > 0) {
			return sortContexts.get(0);
		} else {
			return null;
		}
	}

	public boolean isSortedOnContext(QItemContext  context) {
		if(sortContexts.size() > 0) {
			return sortContexts.get(0).isSortedOnContext(context);
		}
		return false;
	}

	/******************************************************
	 * this is where we do most of the magic -- this creates
	 * a mapping to translate the non-sorted access to 
	 * values into sorted access
	 */

	protected synchronized void insureMapping() {
		// The flag is cleared before sorting because ContextSorter.compare calls sortedToNative,
		// which re-enters this method on the same thread through the reentrant lock. With the flag
		// already false, that nested call returns at once instead of restarting the rebuild.
		if(mappingIsStale) {
			mappingIsStale = false;

			if(sortContexts.size() == 0) {
				sortedToNative = null;
				nativeToSorted = null;
				return;
			}

			ThreadProgressManager.getCurrent().update(Messages.getString("RowAxisSorter_ProgressPanelStatus")); //$NON-NLS-1$
			ThreadProgressManager.getCurrent().update(-1.0);
			
			// The arrays are reused unless the leaf count has changed.
			if(sortedToNative == null || sortedToNative.length != sourceAxis.getLeafItemCount()) {
				sortedToNative = new int[sourceAxis.getLeafItemCount()];
			}
			if(nativeToSorted == null || nativeToSorted.length != sourceAxis.getLeafItemCount()) {
				nativeToSorted = new int[sourceAxis.getLeafItemCount()];
			}
			for(int ct = 0; ct<sortedToNative.length; ct++) {
				sortedToNative[ct] = ct;
			}

			QuickSort.sort(new ContextSorter());
			
			// Invert the permutation: for {2,0,1} this writes nativeToSorted[2]=0,
			// nativeToSorted[0]=1 and nativeToSorted[1]=2.
			for(int ct = 0; ct<sortedToNative.length; ct++) {
				nativeToSorted[sortedToNative[ct]] = ct;
			}
		}
	}

	/**
	 * Maps a displayed position to its native offset, rebuilding the mapping first if it is stale.
	 * Offsets at or past the array length, and every offset when the axis is unsorted, are
	 * returned unchanged.
	 */
	protected int sortedToNative(int offset) {
		if(sortContexts.size() > 0) {
			insureMapping();
			if(sortedToNative == null) {
				return offset;
			} else {
				if(offset>=nativeToSorted.length) {
					return offset;
				} else {
					return sortedToNative[offset];
				}
			}
		} else {
			return offset;
		}
	}
	protected int nativeToSorted(int offset) {
		if(sortContexts.size() > 0) {
			insureMapping();
			if(sortedToNative == null) {
				return offset;
			} else {
				if(offset>=nativeToSorted.length) {
					return offset;
				} else {
					return nativeToSorted[offset];
				}
			}
		} else {
			return offset;
		}
	}
	/**
	 * The new context becomes the primary sort, and the older ones stay behind it as tie-breakers.
	 * If the view's row axis is not the bound one, the sorter rebinds to it and discards the old
	 * contexts first. The mapping is rebuilt on the next access.
	 */
	public void sort(AbstractProjection view, QItemContext  context, boolean ascending) {
		if(this.sourceAxis!=view.getRowAxis()) {
			this.sourceAxis = view.getRowAxis();
			sortContexts.clear();
		}

		sortContexts.add(0, new SortContext(view, context, ascending));

		clearSortMapping();
	}

	/**************************************************************    
	 * an internal class to manage sorting as well as stay in 
	 * synch with changing contexts on the axis itself
	 * 
	 */

	protected class ContextSorter
		implements Sortable
	{
		final XCoordinate.Mutable[] coordinates;
		QInternalCell cell1;
		QInternalCell cell2;
		/**
		 * Outer categories whose grouping is kept, paired by index with divisors; when this is
		 * null, group comparison is skipped.
		 */
		QInternalCategory[] rowContextCategories;
		int[] divisors;
		
		/**
		 * Keeps the categories for which the primary context names an item, inserting each at
		 * index 0 so they end up in reverse iteration order. If every axis category was kept, the
		 * last one is dropped so that one level is left to sort by value. Each divisor turns a
		 * native offset into that category's item index.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		protected ContextSorter()
		{
			this.coordinates = new XCoordinate.Mutable[sortContexts.size()];
			cell1 = QInternalCell.cFactory.create();
			cell2 = QInternalCell.cFactory.create();
			rowContextCategories = null;

			ListIterator<QCategory> iterator = new ListIterator(sourceAxis.getCategories(), true);
			ArrayList<QCategory> cats = new ArrayList<QCategory>();
			
			while(iterator.hasNext()) {
				QCategory category = iterator.next();
				if(sortContexts.get(0).getContextItem(category)!=null) {
					cats.add(0, category);
				}
			}
			if(cats.size()==sourceAxis.getCategories().size() 
					&& cats.size()>0) {
				cats.remove(cats.size()-1);
			}
			if(cats.size()>0) {
				rowContextCategories = cats.toArray(new QInternalCategory[cats.size()]);
				divisors = new int[rowContextCategories.length];
				for(int ct=0; ct<divisors.length; ct++) {
					divisors[ct]=sourceAxis.divisorForCategory(rowContextCategories[ct]);
				}
			}
		}
		
		@Override
		public int size() {
			return sourceAxis.getLeafItemCount();
		}

		/**
		 * The axis fills the context's coordinate for the offset, and the value is read from the
		 * view's matrix into the given reusable cell.
		 */
		private QValue getValue(int offset, int context, QInternalCell cell) {
			if(this.coordinates[context] == null) {
				coordinates[context] = sortContexts.get(context).getContextCoordinate(); 
			}

			sourceAxis.fillCoordinateForOffset(coordinates[context], offset);
			return sourceAxis.view.getMatrix().getCell(this.coordinates[context], cell);
		}


		/**
		 * Rows are first ordered by their item index in each outer category, so sorting stays
		 * within groups: with divisor 4 and 3 items, native row 9 gives (9/4)%3 = 2 and row 5
		 * gives 1, so row 5 comes first whatever its values. Contexts are then compared in order,
		 * with the operands swapped for descending ones and the false flag tried before true; a
		 * result of -1 or 1 decides. Any remaining tie falls back to native order, so equality is
		 * never reported.
		 */
		@Override
		public Comparison compare(int x, int y) {
			for(int ct=0; ct<sortContexts.size(); ct++) {
				if(rowContextCategories!=null) {
					for(int i=0; i<rowContextCategories.length; i++) {
						int xIndex = (sortedToNative(x)/divisors[i])%rowContextCategories[i].getItemCount();
						int yIndex = (sortedToNative(y)/divisors[i])%rowContextCategories[i].getItemCount();
						if(xIndex < yIndex) return Comparison.LessThan;
						if(xIndex > yIndex) return Comparison.GreaterThan;
					}
				}

				QValue xValue = getValue(x, ct, cell1);
				QValue yValue = getValue(y, ct, cell2);

				int compare;
				if(sortContexts.get(ct).getAscending()) {
					compare = xValue.compare(yValue, false);
					if(compare==0) {
						compare=xValue.compare(yValue, true);
					}
				} else {
					compare = yValue.compare(xValue, false);
					if(compare==0) {
						compare=yValue.compare(xValue, true);
					}
				}
				if(compare == -1) {
					return Comparison.LessThan;
				} else if(compare == 1) {
					return Comparison.GreaterThan;
				}
			}

			if(sortedToNative[x] < sortedToNative[y]) {
				return Comparison.LessThan;
			}
			return Comparison.GreaterThan;
		}

		/**
		 * Only this array is permuted; nativeToSorted is derived from it after the sort.
		 */
		@Override
		public void swap(int x, int y) {
			int i = sortedToNative[x];
			sortedToNative[x] = sortedToNative[y];
			sortedToNative[y] = i;
		}
	}

	/******************************************************************
	 * mark the mapping table as stale so the data is sorted
	 * again on next access
	 */
	public void clearSortMapping() {
		new NotifyChange() {
			@Override
			protected void change() {
				mappingIsStale = true;
			}
		}.post();
	}
	/**
	 * The copy has its own context list but no mapping and no axis, so it must be bound with
	 * initialize and rebuilds its order on first use.
	 */
	public RowAxisSorter clone() {
		try {
			RowAxisSorter copy = (RowAxisSorter)super.clone();
			copy.sortContexts=ChangeList.createCopy(this.sortContexts);
			copy.sortedToNative = null;
			copy.nativeToSorted = null;
			copy.mappingIsStale = true;
			copy.sourceAxis=null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	public List<SortContext> getSortContexts() {
		return sortContexts;
	}
	public void setSortContexts(List<SortContext> list) {
		this.sortContexts = ChangeList.createCopy(list);
		clearSortMapping();
	}
	public boolean hasSort() {
		if(sortContexts.size() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean isSortedCell(AbstractProjection view, XCoordinate location) {
		if(view.getRowAxis()!=sourceAxis || sortContexts.size()==0) return false;
		
		SortContext context = sortContexts.get(0);
		XCoordinate.Mutable contextCoordinate = XCoordinate.cFactory.createMutable(view.getMatrix().getArity());
		context.fillCoordinate(contextCoordinate, view.getMatrix());
		return contextCoordinate.isEqualWhereSpecified(location);
	}

	/**
	 * Expects at least one context. Returns false only when the primary context already subsumes
	 * the request in the same direction.
	 */
	public boolean canSort(QItemContext  context, boolean ascending) {
    	if(!getSortContexts().get(0).subsumes(context) 
    			|| getSortContexts().get(0).getAscending() !=
    				ascending)	{
    		return true;
    	}
    	return false;
	}

	/**
	 * Drops contexts that are no longer valid in the matrix; the mapping goes stale only if the
	 * removed category belonged to this axis.
	 */
	protected void structureDidRemove(QInternalCategory removed) {
		Iterator<SortContext> it = sortContexts.iterator();
		while(it.hasNext()) {
			SortContext oneContext = it.next();
			if(!oneContext.isValidInTable(sourceAxis.view.getMatrix())) {
				it.remove();
			}
		}
		if(sourceAxis.getCategories().contains(removed)) {
			clearSortMapping();
		}
	}

	/**
	 * The other axis ends up sharing this sorter. Its contexts are adopted, along with a rebind to
	 * that axis, only when this sorter has none; if both are sorted, this sorter's contexts win.
	 */
	public void merge(ProjectionRowAxis  toMerge) {
		RowAxisSorter toMergeSorter = toMerge.getSorter();
		if(toMergeSorter!=this) {
			if(!hasSort()&&toMergeSorter.hasSort()) {
				for(SortContext con : toMergeSorter.getSortContexts()) {
					sortContexts.add(con);
				}

				// we do our best with a pivot merge, sometimes,
				// we can't merge both
				setSourceAxis(toMerge);
				
				clearSortMapping();
				
			}
			toMerge.setSorter(this);
		}
		
	}

	/**
	 * Since references to the same sorter are held in multiple
	 * locations, this call allows merged axis to create a new
	 * sorter like itself, and allow it to be used.
	 */
	public void unmerge(ProjectionRowAxis  mergedAxis, ProjectionRowAxis newAxis) {
		// If this sorter was bound to the merged axis, its contexts move to the fresh sorter, and
		// this sorter is emptied and rebound to newAxis; otherwise the fresh sorter starts
		// unsorted.
		RowAxisSorter newSorter = new RowAxisSorter();
		newSorter.initialize(mergedAxis);

		if(mergedAxis==sourceAxis) {
			newSorter.setSortContexts(this.sortContexts);
			sortContexts.clear();
			setSourceAxis(newAxis);
			clearSortMapping();
		}
		
		mergedAxis.setSorter(newSorter);
	}

	/******************************************************************
	 * xml save/restore mechanisms
	 */
	private static final XMLTag sSortContexts 
		= XMLObjectArrayTag.createObjectArrayTag(
			"sort-contexts", SortContext.class, "sort-context", false); //$NON-NLS-1$
	private static final XMLTag sAxisTag = 
        XMLObjectTag.createGlobalObjectTag( 
                "sourceAxis", ProjectionRowAxis.class );

	public List<XMLTag> getXMLTags() {
		List<XMLTag> ret = CollectionUtilities.createArrayList();
		ret.add(sSortContexts);
		ret.add(sAxisTag);
		return ret;
	}    
	public Object getXMLTagValue(XMLTag tag) {
        if (tag == sSortContexts) {
            return sortContexts;
        } else if (tag == sAxisTag) {
        	return sourceAxis;
        }
        throw new InvalidTagException(this, tag);
    }
	/**
	 * Restored contexts go through setSortContexts and so mark the mapping stale, while the axis
	 * is assigned directly without a posted change.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sSortContexts) {
            setSortContexts((SubxList)value);
        } else if (tag == sAxisTag) {
        	sourceAxis = (ProjectionRowAxis)value;
        } else {
			throw new InvalidTagException(this, tag);
		}
	}
	public void clear() {
		sortContexts.clear();
		clearSortMapping();		
	}

}
