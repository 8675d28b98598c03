/*
 * Defines a list of cell format ranges. Changes arrive as a property delta over a projection
 * range, and the stored ranges can be read back by index, each with its cell format. Instances
 * come from the factory returned by FormatType.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.property.AbstractPropertyObject;
import com.dornelix.general.core.iapi.property.IDelta;

/**
 * A list of formats to apply to individual cells.
 */
public interface QCellFormatList extends IXMLable, Cloneable
{
    public void clearAll();

    public <V> void applyCellFormatDelta(XProperty<? super QHasCellFormatProperties, V> property,
                                         IDelta<V> delta,
                                         QInternalProjectionRange range);

    public QCellFormatList clone();

    public int getRangeCount();
    public QCellFormatRange getRange(int index);

    interface QCellFormatRange
    {
        public AbstractPropertyObject<QHasCellFormatProperties> getCellFormat();
        public XRange getRange();
    }

    public static interface Factory extends IFactory<QCellFormatList>
    {
        /**
         * Creates a list for the given FullProjectionState, alongside the plain IFactory creation.
         */
        public QCellFormatList create(FullProjectionState projection);
    }

    public static class FormatType
    {
        public static Factory getFactory()
        {
            // Always returns CellFormatList.cFactory.
            return CellFormatList.cFactory;
        }
    }
}
