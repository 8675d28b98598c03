/*
 * A formatting change bounded to a region: subclasses say how to turn one CellFormat into another
 * and how to notify a projection.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.dornelix.general.core.api.region.IBounded;
import com.dornelix.general.core.api.region.XRange;

public abstract class CellFormatDelta implements IBounded {

    public CellFormatDelta (XRange region) {
        // Keeps region.immutableCopy(), which the IBounded getters below then read.
        range = region.immutableCopy ();
    }
    
    public abstract CellFormat apply (CellFormat format);
    
    public abstract void notifyChanged (Projection projection);
    
    public int getMax (int index) {
        return range.getMax (index);
    }

    public int getMin (int index) {
        return range.getMin (index);
    }

    public int getArity () {
        return range.getArity ();
    }

    protected XRange range;
}
