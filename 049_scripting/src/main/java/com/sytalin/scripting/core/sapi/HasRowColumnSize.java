/*
 * Row height and column width for a selection. A getter returns -1 when the selection has no rows
 * or columns of that kind.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasRowColumnSize
{
    @ScriptVisible(doc = "The row height for this selection.<p>" +
                         "If the selection does not designate a set of rows, this property will return -1 " +
                         "and setting it will have no effect.")
    int getRowHeight();

    /**
     * Callers reading the getters should treat -1 as no size rather than as a size.
     */
    void setRowHeight( int height );

    @ScriptVisible(doc = "The column width for this selection.<p>" +
                         "If the selection does not designate a set of columns, this property will return " +
                         "-1 and setting it will have no effect.")
    int getColumnWidth();

    void setColumnWidth( int width );
}
