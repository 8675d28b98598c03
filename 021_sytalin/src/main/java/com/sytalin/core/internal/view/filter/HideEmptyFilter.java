/*
 * Stateless filter that hides empty cells, and also cells holding the number 0 when the
 * AutoCollapseZeros system property is true or absent. A shared instance is exposed by instance().
 * duplicate() returns that same object, and equals() treats any two instances of the exact class
 * as equal.
 */
package com.sytalin.core.internal.view.filter;

import com.sytalin.core.iapi.view.filter.QHideEmptyFilter;
import com.sytalin.core.internal.view.spreadsheet.Filter;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;

public class HideEmptyFilter extends Filter
    implements QHideEmptyFilter
{
    
    /**
     * Read once at class load through a privileged call; a missing property counts as true.
     */
    public static final boolean cAutoCollapseZeros = AccessController.doPrivileged(
                        Priv.getBooleanSystemProperty("com.sytalin.core.AutoCollapseZeros", true)).booleanValue();
    
    private static final HideEmptyFilter sInstance = new HideEmptyFilter();
    public static HideEmptyFilter instance() {return sInstance;}
    
    protected boolean shouldCalculateAnd() {return true;}
    /**
     * No slice is skipped, because this filter carries no constraint and every page is tested.
     */
    protected boolean shouldSkipSlice(XCoordinate slice) {return false;}
    protected XRange calculateSliceCoordinates(XCoordinate slice, QInternalMatrix table)
    {
        XRange.Mutable ret = table.getFullRange();
        ret.setWhereSpecified(slice);
        return ret;
    }
    protected boolean isCollapsed(XCoordinate location, QValue cell)
    {
        if (cell.isEmpty() || (cAutoCollapseZeros && cell.isNumber() && cell.getNumberValue()==0)) 
            return true;
        
        return false;
    }
    
    public boolean equals(Object obj) {return obj!=null && getClass()==obj.getClass();}
    
    public String getTooltipText() {return Messages.getString("HideEmptyFilter0");}
    
    public HideEmptyFilter duplicate() {return this;}
}
