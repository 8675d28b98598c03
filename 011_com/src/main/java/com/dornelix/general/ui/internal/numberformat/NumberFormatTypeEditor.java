/*
 * Offers a drop-down choice among all number format types returned by NumberFormatTypes.values()
 * when the editor is built.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.numberformat.NumberFormatType;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

public class NumberFormatTypeEditor extends ListPropertyEditor<NumberFormatType>
{
    public NumberFormatTypeEditor()
    {
        super(NumberFormatTypes.values());
    }
}
