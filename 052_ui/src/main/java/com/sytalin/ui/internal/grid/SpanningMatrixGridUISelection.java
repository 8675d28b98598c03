/*
 * Keeps one projection range per synchronized view and answers selection queries by combining
 * them. setSelections stores the list and passes each range whose projection is the owning
 * component's projection to the base class as its primary selection. Most other methods loop over
 * that list: sorting needs every projection to agree, conditional formats must all match, and
 * filters or validity are checked per range. The static create factory chooses which kind of
 * selection to build from a single range. getSpreadsheets maps each range back to its component
 * through the spreadsheet coordinator.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.format.QConditionalFormat;
import com.sytalin.core.api.grid.format.QHasConditionalFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCellRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRowColumnAxis;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.iapi.grid.QMatrixGridComponent;
import com.sytalin.ui.iapi.grid.QSpanningMatrixGridUISelection;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Logger;

import java.awt.Graphics2D;
import java.util.List;

public class SpanningMatrixGridUISelection extends MatrixGridUISelection
										   implements QSpanningMatrixGridUISelection
{
	static final Logger sLogger = Logger.getLogger("com.sytalin.ui.internal.spreadsheet.ActionablSpanningSpreadsheetSelection");
	
	/**
	 * One range per view; it stays null until setSelections runs, so the methods that loop over it
	 * need setSelections to have been called first.
	 */
	protected List<? extends QInternalProjectionRange> selections;
	
	public SpanningMatrixGridUISelection(MatrixGridComponent<?> spreadsheet)
	{
	    // The base class gets no primary range here; setSelections supplies it afterwards.
	    super(spreadsheet, null);
	}

	protected void setSelections(List<? extends QInternalProjectionRange> s)
	{
	    selections = s;
	    for (QInternalProjectionRange sel : selections)
	    {
	        // This is an identity check, not equals: a range counts only if it holds the same
	        // projection instance. Each matching range is passed to _setSelection in list order.
	        if (sel.getProjection() == matrixGridComponent.getProjection())
	            _setSelection(sel);
	    }
	}
	
	public QInternalProjectionRange getSpreadsheetSelection(QProjection view)
	{
		for (QInternalProjectionRange sel : selections)
		{
			if(sel.getProjection() == view)
				return sel;
		}
		
		// If no range belongs to the view, this falls back to the base class's primary range.
		return super.getSelectedProjectionRange();
	}
	
	public List<? extends QInternalProjectionRange> getSelections()
	{
	    return selections;
	}
	/**
	 * Drops the ranges that report an empty selection and keeps the order of the rest;
	 * getInterface uses this so that adapters come only from non-empty ranges.
	 */
	protected List<QInternalProjectionRange> filterSelections()
	{
	    List<QInternalProjectionRange> retList =
	        CollectionUtilities.createArrayList();
	    
	    for (QInternalProjectionRange sel : selections)
	        if (!sel.isEmptySelection())
	            retList.add(sel);

	    return retList;
	}
	
	public boolean referencesSpreadsheetComponent(QMatrixGridComponent<?> comp) 
	{
		// The owning component always matches. Any other component matches when its projection is
		// the same instance as some range's projection.
		if(comp == matrixGridComponent)
			return true;
		
		for (QInternalProjectionRange sel : selections)
		{
			if(comp.getProjection() == sel.getProjection())
			{
				return true;
			}
		}
		return false;
	}
	
	public <T> T getInterface(Class<T> clazz)
	{
		T ret = AdaptableUtilities.defaultGetInterface(this, clazz);
		
		// When this object does not adapt to clazz but the primary range does, every non-empty
		// range is asked for the interface and the results are wrapped into one T. For example,
		// with three ranges where one is empty and two adapt, two adapters are wrapped.
		if(ret == null && selection.getInterface(clazz) != null)
		{
			List<T> sels = CollectionUtilities.createArrayList();
			for (QInternalProjectionRange sel : this.filterSelections())
			{
				T s = sel.getInterface(clazz);
				if(s != null)
					sels.add(s);				
			}
			return AdaptableUtilities.wrap(sels, clazz);
		}
		
		// The last fallback is to adapt the owning component itself.
		if(ret == null && matrixGridComponent != null)
		{
			ret = AdaptableUtilities.defaultGetInterface(matrixGridComponent, clazz);
		}
		
		return ret;
	}


	public boolean canPaste()
	{
		return super.canPaste();
	}
	
	public QConditionalFormat getConditionalFormat() throws MultipleValueException
	{
		QConditionalFormat format = null;
		
		// Each range that has a conditional format is compared with the first format found, and
		// any mismatch throws MultipleValueException carrying that first format. If they all
		// agree, the value returned comes from the base class's primary range.
		for (QInternalProjectionRange sel : selections)
		{
			if(sel instanceof QHasConditionalFormat)
			{
				if(format == null)
				{
					format = ((QHasConditionalFormat)sel).getConditionalFormat();
				}
				else if(!format.equals(((QHasConditionalFormat)sel).getConditionalFormat()))
				{
					throw new MultipleValueException(format);
				}
			}
		}
		
		return super.getConditionalFormat();
	}
	
	public boolean hasFilter(Class<?> filterClass)
	{  
	    // Checked only when the primary range is a node range; every range is then cast to a node
	    // range. Each projection is asked about a filter at the first item slice of its range's
	    // target, and the first hit returns true.
	    if (selection instanceof QInternalProjectionNodeRange)
	    {
	        for (QInternalProjectionRange sel : selections)
	        {
	            QInternalProjectionNodeRange s = (QInternalProjectionNodeRange)sel;
	            
	            XCoordinate.Mutable coordinate = s.getTarget().getFirstItemSlice();
	            QProjection view = s.getProjection();
	            if(view.hasFilter(coordinate, filterClass))
	                return true;
	        }
	    }
	    return false;
	}

	public boolean canSort(boolean ascending)
	{
        boolean canSort = false;
	    
	    // Starts from the primary range's own canSort answer and ANDs in each projection's
	    // canSort, so one projection that cannot sort makes the result false. A primary range that
	    // is not a node range gives false.
	    if (selection instanceof QInternalProjectionNodeRange)
	    {
	        canSort = ((QInternalProjectionNodeRange)selection).canSort(ascending);
	        for (QInternalProjectionRange sel : selections)
	        {
	            QInternalProjectionNodeRange s = (QInternalProjectionNodeRange)sel;
	            
	            QProjection view = s.getProjection();
	            canSort = canSort && view.canSort();
	        }
	    }
	    return canSort;
	}
	
	public boolean isEmpty()
	{
		// TODO implement this properly
		
		return false;
	}
	
	public void setConditionalFormat(QConditionalFormat conditionalFormat) 
	{
	    for (QInternalProjectionRange sel : selections)
		{
		    QHasConditionalFormat.Mutable mutable = sel.getInterface(QHasConditionalFormat.Mutable.class);
			if(mutable != null)
				mutable.setConditionalFormat(conditionalFormat);
		}
	}
	
	public void resizeForFormatChanges(QInternalProjectionNodeRange firstNodeSelection, Graphics2D g2d) 
	{
		super.resizeForFormatChanges(firstNodeSelection, g2d);
	}
	
	
	public void selectAll()
	{
        super.selectAll();
	}
	
	// A range of indexes along one direction.
	static class Span
	{
		Direction direction;
		int startIndex;
		int endIndex;
		
		Span(Direction dir, int sNdx, int eNdx)
		{
			this.direction = dir;
			this.endIndex = eNdx;
			this.startIndex = sNdx;
		}
		
		public int getMin()
		{
			return Math.min(startIndex, endIndex);
		}
		
		public int getMax()
		{
			return Math.max(startIndex, endIndex);
		}
		
		/**
		 * Both endpoints are excluded here and included by includes, and they may come in either
		 * order. For example, with Span(dir, 5, 2) the min is 2 and the max is 5: isBetween(2) is
		 * false, includes(2) is true and isBetween(3) is true.
		 */
		public boolean isBetween(int index)
		{
			if(index > this.getMin() && index < this.getMax())
				return true;
			else
				return false;
		}
		public boolean includes(int index)
		{
			if(index >= this.getMin() && index <= this.getMax())
				return true;
			else
				return false;
		}
	}

	/**
	 * Builds the selection class that suits a single range, falling back to a plain
	 * MatrixGridUISelection.
	 */
	public static MatrixGridUISelection create(MatrixGridComponent<?> spreadsheetComponent, QInternalProjectionRange selection)
	{
	    //If this is a cell range, assume it's synced and return a spanning selection
	    if (selection instanceof QInternalProjectionCellRange)
	    {
	        // Only the start cell is handed over; the cell selection builds its own ranges from
	        // it.
	        return new SpanningCellSelection(spreadsheetComponent, ((QInternalProjectionCellRange)selection).getStartCell());
	    }
	    else if (selection instanceof QInternalProjectionNodeRange)
	    {
	        // A node range spans only when the axis of its first category node has a synchronizer
	        // that reports syncing multiple views. A null node or a null axis falls through to the
	        // plain selection.
	        QInternalNode node = (QInternalNode)((QInternalProjectionNodeRange)selection).getCategorySelectionStart();
	        if (node != null)
	        {
	            QInternalProjectionRowColumnAxis axis = selection.getProjection().getRowColumnAxis(node);
	            if (axis != null && axis.getSynchronizer().isSynchronizingMulipleViews())
	                return new SpanningNodeSelection(spreadsheetComponent, ((QInternalProjectionNodeRange)selection).getTarget(), selection.getProjection());
	        }
	    }
	    return  new MatrixGridUISelection(spreadsheetComponent, selection);
	}
	
    public List<QMatrixGridComponent<?>> getSpreadsheets() 
    {
        List<QMatrixGridComponent<?>> comps = CollectionUtilities.createArrayList();
	    
	    for (QInternalProjectionRange sel : this.selections)
	    {
	        // Projections that have no component are skipped, so this list can be shorter than the
	        // list of ranges.
	        QMatrixGridComponent<?> comp = findSpreadsheetComponent(sel.getProjection());
	        if (comp != null)
	            comps.add(comp);
	    }
	    
	    return comps;
	}
	private QMatrixGridComponent<?> findSpreadsheetComponent(QProjection projection) 
	{
	    return this.matrixGridComponent.getSpreadsheetCoordinator().getSpreadsheetComponentFor(projection);
	}

	@Override
	public boolean getIsValid()
	{
		// Invalid when there is no component, no projection, or a projection that is not
		// synchronized on an axis. Otherwise the selection is valid only if every range is valid,
		// so an empty list counts as valid.
		if(matrixGridComponent == null || matrixGridComponent.getProjection() == null ||
				! ((QProjection) matrixGridComponent.getProjection()).isSynchronizedOnAxis() )
			return false;
			
				
        for (QInternalProjectionRange sel : selections)
        {
            if(!sel.getIsValid())
                return false;                
        }
        
 		return true;
	}
   
   @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // The range list is folded into the base hash so that hashCode stays consistent with
        // equals, which also compares the lists.
        result = prime * result + ((selections == null) ? 0 : selections.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // An exact class match is required, so a subclass instance never equals a plain spanning
        // selection even when both hold equal ranges.
        if (getClass() != obj.getClass())
            return false;
        SpanningMatrixGridUISelection other = (SpanningMatrixGridUISelection) obj;
        if (selections == null)
        {
            if (other.selections != null)
                return false;
        }
        else if (!selections.equals(other.selections))
            return false;
        return true;
    }   
    
}
