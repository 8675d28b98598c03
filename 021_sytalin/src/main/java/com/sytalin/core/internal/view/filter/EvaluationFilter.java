/*
 * Base for filters limited by a constraint coordinate, in which Integer.MIN_VALUE marks an open
 * dimension and any other value pins an item index. Subclasses supply the per-cell test. The
 * constraint decides which page slices are tested and narrows the range that is evaluated.
 * Category and item callbacks rewrite the constraint through a posted ValueChange, so pinned
 * indices follow their items as items are added, removed or moved.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.iapi.view.filter.ISpreadsheetFilterContextListener;
import com.sytalin.core.internal.view.spreadsheet.Filter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.cube.CoordinateXMLTag;

import java.util.List;

public abstract class EvaluationFilter extends Filter
            implements ISpreadsheetFilterContextListener
{
    
    /**
     * Immutable, so subclasses pass this same instance on when they duplicate themselves.
     */
    protected XCoordinate.Immutable constraint;
    
    public EvaluationFilter(XCoordinate constraint)
    {
        
        if (constraint!=null)
            this.constraint = constraint.immutableCopy();
        
    }
    //can we skip this slice, only return false if we know that the filter can be applied to any cell in the page
    protected boolean shouldSkipSlice(XCoordinate slice)
    {
        
        // Returns true at the first dimension that both sides fix to different values. Otherwise
        // it returns false if some dimension is fixed on one side only, and true if every
        // dimension matches. Constraint (2, open) with slice (3, open) gives true; with slice
        // (open, 5) it gives false. The slice is read at each of the constraint's indices, so it
        // needs at least the constraint's arity.
        boolean result = true;
        
        int end = constraint.getArity();
        for (int ct=0; ct<end; ct++)
        {
            int value = constraint.getDimensionValue(ct);
            int otherValue = slice.getDimensionValue(ct);
            
            if (value!=Integer.MIN_VALUE) // is page dim
            {
                if (otherValue==Integer.MIN_VALUE)
                    result = false;
                else
                {
                    if (otherValue!=value)
                        return true;
                }
            }
            else
            {
                if (otherValue!=Integer.MIN_VALUE)
                    result = false;
            }
        }
        return result;
    }
    
    protected boolean shouldCalculateAnd() {return true;}
    protected XRange calculateSliceCoordinates(XCoordinate slice, QInternalMatrix table)
    {
        // The constraint is applied after the slice, so on a dimension both fix, the constraint's
        // value is the one set last.
        XRange.Mutable ret = table.getFullRange();
        ret.setWhereSpecified(slice);
        ret.setWhereSpecified(constraint);
        return ret;
    }
    
    public void categoryDidAdd(int axis, QMatrix table)
    {
        // A new axis enters as an open dimension, keeping the constraint's dimensions aligned with
        // the table's axes.
        setConstraint(constraint.createByAddingDimension(axis, Integer.MIN_VALUE));
    }
    public boolean categoryWillRemove(int axis, QMatrix table)
    {
        
        // A pinned axis is not dropped: true is returned and the constraint is kept. An open axis
        // is removed and false is returned.
        if (constraint.getDimensionValue(axis)!=Integer.MIN_VALUE)
            return true;
        
        setConstraint(constraint.createByRemovingDimension(axis));
        return false;
    }
    private void setConstraint(XCoordinate.Immutable coordinate)
    {
        // Posted with the old and new coordinates; the field itself is written inside set(), not
        // here.
        new ValueChange<XCoordinate.Immutable>(constraint,coordinate) {
            protected void set(XCoordinate.Immutable value)
            {
                constraint = value;
            }
        }.post();
    }
    public void itemsDidAdd(QCategory category, int offset, int count, QMatrix table)
    {
        int axis = table.getAxisOf(category);
        int value = constraint.getDimensionValue(axis);
        if (value==Integer.MIN_VALUE)
            return;
        
        // Inserting at or before the pinned index raises it by count. Pinned 5 with 2 items added
        // at offset 5 gives 7; added at offset 6, it stays 5.
        if (value<offset)
            return;
        
        setConstraint(constraint.createBySettingDimension(axis, value+count));
    }
    public boolean itemsWillRemove(QCategory category, int offset, int count, QMatrix table)
    {
        int axis = table.getAxisOf(category);
        int value = constraint.getDimensionValue(axis);
        if (value==Integer.MIN_VALUE)
            return false;
        
        if (value<offset)
            return false;
        
        // A pinned index inside offset..offset+count-1 returns true and leaves the constraint
        // unchanged. An index past the block drops by count, so pinned 7 with 2 removed at 3
        // becomes 5, while removing 2 at 6 returns true.
        if (value < offset + count)
            return true;
        
        setConstraint(constraint.createBySettingDimension(axis, value-count));
        return false;
    }
    public void itemsDidMove(int axis, int oldIndex, int newIndex, int count)
    {
        int original = constraint.getDimensionValue(axis);
        int newOffset = original;
        // An index inside the moved block moves with it. A block moved back over the index pushes
        // it up by count, and one moved forward past it pulls it down by count. With oldIndex 2,
        // count 2 and newIndex 5, index 3 becomes 6 and index 4 becomes 2. For non-negative
        // indices, an open MIN_VALUE matches none of the three cases.
        if (original >= oldIndex && original < oldIndex + count)
            newOffset = original + newIndex - oldIndex;
        else if (original < oldIndex && original >= newIndex)
            newOffset = original + count;
        else if (original >= oldIndex + count && original < newIndex+count)
            newOffset = original - count;
        
        if (newOffset != original)
            setConstraint(constraint.createBySettingDimension(axis, newOffset));
    }
    
    private static final XMLTag cConstraintTag = new CoordinateXMLTag("constraint");
    
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(cConstraintTag);
        return list;
    }
    public Object getXMLTagValue(XMLTag tag) 
    {
        if (tag==cConstraintTag)
            return constraint;
        return super.getXMLTagValue(tag);
    } 
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag==cConstraintTag)
            constraint = (XCoordinate.Immutable)value;
        else
            super.setXMLTagValue(tag,value);
    }
    
    public XCoordinate getConstraint()
    {
        return constraint;
    }
}
