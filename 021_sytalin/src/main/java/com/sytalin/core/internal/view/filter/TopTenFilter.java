/*
 * Filter that keeps the top or bottom N cells, or N percent of them, on the current page within
 * the constraint inherited from EvaluationFilter. refresh() sorts the page's values and caches the
 * threshold in referenceValue, and isCollapsed compares each cell against it. A projection
 * listener, attached while active, clears the cache through a posted change whenever cell values
 * or the sheet page change, so the next test recomputes the threshold.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.view.filter.QTopTenFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.change.NotifyChange;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.IntegerCache;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.util.List;

public class TopTenFilter extends EvaluationFilter
    implements QTopTenFilter
{
    
    /**
     * Cached threshold; null means it has not been computed yet or was invalidated.
     */
    QValue referenceValue;
    boolean top;
    boolean percent;
    int number;
    
    /**
     * Defaults to the top 10 percent, with a null constraint.
     */
    public TopTenFilter() {this(null, true, true, 10);}
    
    public TopTenFilter(XCoordinate constraint, boolean top, boolean percent, int number)
    {
        super(constraint);
        this.top = top;
        this.percent = percent;
        this.number = number;
    }
    
    public void activate(ISpreadsheetFilter.Context context)
    {
        super.activate(context);
        context.getProjection().addListener(projectionListener);
    }
    public void deactivate(ISpreadsheetFilter.Context context)
    {
        // The listener is removed before super.deactivate, the reverse of activate, where it is
        // added after super.activate.
        context.getProjection().removeListener(projectionListener);
        super.deactivate(context);
    }
    
    private final QProjection.Listener projectionListener = new QProjection.ListenerAdapter()
    {
        public void cellValuesChanged(QProjection sender) {invalidateCache();}
        public void sheetPageChanged(QProjection sender, QCategory category, QItem item) {invalidateCache();}
        private void invalidateCache() {
            new NotifyChange() {protected void change() {referenceValue = null;}}.post();
        }
    };
    
    // computes the threshold value from the sorted values of the current page
    private void refresh()
    {
        // A cached value is reused. Without a context there is nothing to compute, and
        // referenceValue stays null.
        if (referenceValue!=null || context==null) return;
        
        // The slice keeps the constraint's pinned dimensions and takes the current page's items
        // from the page axis.
        XCoordinate.Mutable slice = constraint.mutableCopy();
        context.getProjection().getPageAxis().fillCoordinate(slice);
        
        QValueList values = ((QInternalMatrix)context.getProjection().getMatrix()).getValues(slice);
        values.sort((a, b) -> a.compare(b));
        
        int offset;
        // First the count of values to keep: for percent, number% of size rounded, but at least 1.
        // Top then takes the index that many from the end, and bottom takes index count-1 from the
        // start, clamped into 0..size-1. With 20 values, top 10% gives round(2.0)=2 and index 18,
        // the second largest; bottom 3 gives index 2, the third smallest.
        if (percent)
            offset = Math.max((int)Math.round(number/100.0 * values.size()), 1);
        else
            offset = number;
        if (top)
            offset = values.size()-offset;
        else
            --offset;
        offset = Math.max(0, Math.min(offset, values.size()-1));
        
        referenceValue = QInternalValueFactory.cInstance.createValue(values.getValue(offset));
    }
    
    protected boolean isCollapsed(XCoordinate location, QValue cell)
    {
        refresh();
        
        // With no context, nothing is collapsed.
        if (referenceValue==null) return false;
        
        // Top hides cells that the threshold compares greater than, and bottom hides those it
        // compares less than. Cells equal to the threshold stay visible, so ties can keep more
        // than N cells.
        if (top)
        {
            if (referenceValue.compare(cell)==1)
                return true;
        }
        else
        {
            if (referenceValue.compare(cell)==-1)
                return true;
        }
        return false;
    }
    
    public int getNumber(){return number;}
    public boolean isPercent(){return percent;}
    public boolean isTop(){return top;}
    
    private static final XMLTag sTopTag = new XMLBooleanTag("top");
    private static final XMLTag sPercentTag = new XMLBooleanTag("percent");
    private static final XMLTag sNumberTag = new XMLIntegerTag("number");
    
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(sTopTag);
        list.add(sPercentTag);
        list.add(sNumberTag);
        return list;
    }
    public Object getXMLTagValue(XMLTag tag) 
    {
        if (tag==sTopTag)
            return top ? Boolean.TRUE : Boolean.FALSE;
        else if (tag==sPercentTag)
            return percent ? Boolean.TRUE : Boolean.FALSE;
        else if (tag==sNumberTag)
            return IntegerCache.get(number);
        return super.getXMLTagValue(tag);
    } 
    public void setXMLTagValue(XMLTag tag, Object value)
    {
        if (tag==sTopTag)
            top = ((Boolean)value).booleanValue();
        else if (tag==sPercentTag)
            percent = ((Boolean)value).booleanValue();
        else if (tag==sNumberTag)
            number = ((Number)value).intValue();
        else
            super.setXMLTagValue(tag,value);
    }
    
    public String getTooltipText()
    {
        // Four message keys cover top or bottom, by percent or by count, each formatted with
        // number.
        if (top)
        {
            if (percent)
                return Printf.format(Messages.getString("TopTenFilter0"), new Object[] {new Integer(number)} );
            else
                return Printf.format(Messages.getString("TopTenFilter1"), new Object[] {new Integer(number)} );
        }
        else
        {
            if (percent)
                return Printf.format(Messages.getString("TopTenFilter2"), new Object[] {new Integer(number)} );
            else
                return Printf.format(Messages.getString("TopTenFilter3"), new Object[] {new Integer(number)} );
        }
    }
    
    public TopTenFilter duplicate()
    {
        return new TopTenFilter(constraint, top, percent,number);
    }
}
