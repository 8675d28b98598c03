/*
 * Number-format control for cells, groups, items and selections: one free-form format string plus
 * three preset formats. Scripts can call canSetNumberFormat before using any of the setters.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

public interface HasNumberFormat
{
    @ScriptVisible(doc = "True if it is possible to set the number format of this object.")
    boolean canSetNumberFormat();

    @ScriptVisible(doc = "Sets the number format of this object based on the given format string.", args = "formatString")
    void setNumberFormatString( String formatString );

    /**
     * The result can be null even after a format has been applied, so null does not mean no format
     * is set.
     */
    @ScriptVisible(doc = "Returns the current number format string for this object. May return null for a non-standard format.")
    String getNumberFormatString();

    @ScriptVisible(doc = "Sets this object's number format to percent.")
    void setToPercentNumberFormat();

    @ScriptVisible(doc = "Sets this object's number format to currency.")
    void setToCurrencyNumberFormat();

    @ScriptVisible(doc = "Sets this object's number format to accounting.")
    void setToAccountingNumberFormat();
}
