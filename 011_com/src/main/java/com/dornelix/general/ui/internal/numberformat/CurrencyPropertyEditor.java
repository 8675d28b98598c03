/*
 * Offers a drop-down choice among the currencies that the shared LocaleManager reports when the
 * editor is constructed.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.numberformat.SubxCurrency;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

public class CurrencyPropertyEditor extends ListPropertyEditor<SubxCurrency>
{
    public CurrencyPropertyEditor()
    {
        super(LocaleManager.instance().getCurrencies());
    }
}
