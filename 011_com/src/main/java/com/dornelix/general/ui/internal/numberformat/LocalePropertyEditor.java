/*
 * Offers a drop-down choice among the locales that the shared LocaleManager reports as supported
 * when the editor is constructed.
 */
package com.dornelix.general.ui.internal.numberformat;

import com.dornelix.general.core.api.numberformat.SubxLocale;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.ui.iapi.property.ListPropertyEditor;

public class LocalePropertyEditor extends ListPropertyEditor<SubxLocale>
{
    public LocalePropertyEditor()
    {
        super(LocaleManager.instance().getSupportedLocales());
    }
}
