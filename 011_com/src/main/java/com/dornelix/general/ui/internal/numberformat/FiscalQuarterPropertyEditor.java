/*
 * Offers a drop-down choice among the fiscal quarter strings held in FiscalYearFormat.cQuarters.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.iapi.numberformat.ext.FiscalYearFormat;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

public class FiscalQuarterPropertyEditor extends ListPropertyEditor<String>
{
    public FiscalQuarterPropertyEditor()
    {
        super(FiscalYearFormat.cQuarters);
    }
}
