/*
 * Offers a drop-down choice among the fiscal year strings held in FiscalYearFormat.cYears.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.iapi.numberformat.ext.FiscalYearFormat;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

public class FiscalYearPropertyEditor extends ListPropertyEditor<String>
{
    public FiscalYearPropertyEditor()
    {
        super(FiscalYearFormat.cYears);
    }
 }
