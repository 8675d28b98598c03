/*
 * Edits a Percentage as text: the value's toString form is shown, and the typed text is parsed
 * back with Percentage.valueOf; null maps to null in both directions.
 */
package com.dornelix.general.ui.iapi.property;

import com.dornelix.general.core.iapi.math.Percentage;
import com.dornelix.general.ui.iapi.widgets.TextField;

public class PercentagePropertyEditor extends AbstractPropertyEditor<Percentage, String> {

    public PercentagePropertyEditor() {
        super(new TextField());
    }

    @Override
    protected String getDelegateForValue(Object value) {
        if (value == null)
            return null;
        else
            return value.toString();
    }

    @Override
    protected Percentage getValueFromDelegate(String delegate) {
        if (delegate == null)
            return null;
        else
            return Percentage.valueOf(delegate);
    }

}
