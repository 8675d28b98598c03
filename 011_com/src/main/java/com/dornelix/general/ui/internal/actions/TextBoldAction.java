/*
 * Toggles bold on the font of the context's target; it is offered as a Boolean choice and enabled
 * when the target can set bold.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public class TextBoldAction extends AbstractFontAction<Boolean> {
    @Override
    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return CollectionUtilities.cBooleans;
    }

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        return mo.canSetFontBold();
    }

    @Override
    protected Boolean getCurrentValue(IHasFont target) {
        return getBold(target);
    }

    @Override
    protected void perform(IHasFont.Mutable mo, Boolean newValue) {
        // The supplied value is ignored: each perform flips the current state, and a mixed
        // selection counts as not bold, so it becomes bold.
        mo.setFontBold(!getBold(mo));
    }

    /**
     * A MultipleValueException, meaning mixed bold and non-bold, is read as false.
     */
    private boolean getBold(IHasFont target) {
        try {
            return target.isFontBold();
        } catch (MultipleValueException e) {
            return false;
        }
    }
}
