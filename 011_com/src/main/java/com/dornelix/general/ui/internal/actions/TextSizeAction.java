/*
 * Sets the font size from preset sizes or from any object that converts to a float, enabled when
 * the target can set its size.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.UIUtilities;

import java.util.ArrayList;
import java.util.Collection;

public class TextSizeAction extends AbstractFontAction<Object> {
    @Override
    public Collection<Object> getPossibleValues(IActionContext context) {
        // Returns a fresh mutable copy of the preset sizes on each call.
        return new ArrayList<Object>(UIUtilities.cFontSizes);
    }

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        return mo.canSetFontSize();
    }

    /**
     * Narrows the Object value type to Float; returns null for mixed sizes.
     */
    @Override
    protected Float getCurrentValue(IHasFont target) {
        try {
            return target.getFontSize();
        } catch (MultipleValueException e) {
            return null;
        }
    }

    @Override
    protected void perform(IHasFont.Mutable mo, Object s) {
        // For example, a value the conversion turns into 12.0 sets size 12; when it yields null
        // the branch below runs.
        Float f = ObjectUtilities.getFloatValue(s);
        if (f != null) {
            mo.setFontSize(f);
        } else {
            // not a number: re-apply the current size
            try {
                // When sizes are mixed, the exception is swallowed and nothing changes.
                mo.setFontSize(mo.getFontSize());
            } catch (MultipleValueException e) {
            }
        }
    }
}
