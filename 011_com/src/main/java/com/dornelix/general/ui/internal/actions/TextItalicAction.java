/*
 * Toggles italic on the font of the context's target; it is offered as a Boolean choice and
 * enabled when the target can set italic.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public class TextItalicAction extends AbstractFontAction<Boolean> {
    @Override
    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return CollectionUtilities.cBooleans;
    }

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        return mo.canSetFontItalic();
    }

    @Override
    protected Boolean getCurrentValue(IHasFont target) {
        return getItalic(target);
    }

    @Override
    protected void perform(IHasFont.Mutable mo, Boolean newValue) {
        // The supplied value is ignored: each perform flips the current state, and a mixed
        // selection counts as not italic, so it becomes italic.
        mo.setFontItalic(!getItalic(mo));
    }

    /**
     * Mixed italic and upright text is read as false.
     */
    private boolean getItalic(IHasFont target) {
        try {
            return target.isFontItalic();
        } catch (MultipleValueException e) {
            return false;
        }
    }
}
