/*
 * Extends the format contract with the per-cell settings a spreadsheet export needs beyond the
 * base format: bottom and right border line styles and a cell lock flag. Each has a static
 * XProperty descriptor next to its getter and setter, and clone returns a copy of the same
 * interface type.
 */
package com.sytalin.core.internal.file;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.XProperty;

public interface QFormatKey
    extends QFormat.SingleMutable, IHasNumberFormat.SingleMutable, SubxPublicCloneable
{
    /**
     * Property descriptors are created against QFormatKey.class with names matching the accessors
     * below, so generic property code can reach these values by name.
     */
    static final XProperty<QFormatKey, QSpreadsheetLineStyle> bottomLineStyle = XProperty.cFactory.create(QFormatKey.class,
            "bottomLineStyle", QSpreadsheetLineStyle.class);
    static final XProperty<QFormatKey, QSpreadsheetLineStyle> rightLineStyle = XProperty.cFactory.create(QFormatKey.class,
            "rightLineStyle", QSpreadsheetLineStyle.class);
    /**
     * Declared with the boxed Boolean type, while the accessors use primitive boolean.
     */
    static final XProperty<QFormatKey, Boolean> locked = XProperty.cFactory.create(QFormatKey.class, "locked", Boolean.class);

    public QSpreadsheetLineStyle getBottomLineStyle();

    public void setBottomLineStyle(QSpreadsheetLineStyle bottomLineStyle);

    public QSpreadsheetLineStyle getRightLineStyle();

    public void setRightLineStyle(QSpreadsheetLineStyle lineStyle);

    public boolean isLocked();

    public void setLocked(boolean value);

    /**
     * Narrowed return type, so callers can copy a key without casting.
     */
    public QFormatKey clone();

}
