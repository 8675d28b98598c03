/*
 * Records one cell-format property change over a cell range: apply folds the stored delta into a
 * given CellFormat, and notifyChanged tells the projection which property changed in that range.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.property.IDelta;

public class PropertyDeltaRange<V> extends CellFormatDelta
{
    XProperty<? super QHasCellFormatProperties, V> property;
    IDelta<V> delta;

    public PropertyDeltaRange(XProperty<? super QHasCellFormatProperties, V> property,
                              IDelta<V> delta,
                              XRange range)
    {
        super(range);
        this.property = property;
        this.delta = delta;
    }

    @Override
    public CellFormat apply(CellFormat format)
    {
        // The result comes from CellFormat.apply, which decides whether a new object is returned.
        return format.apply(property, delta);
    }

    @Override
    public void notifyChanged(Projection projection)
    {
        projection.cellRangeFormatChanged(property, range);
    }
}
