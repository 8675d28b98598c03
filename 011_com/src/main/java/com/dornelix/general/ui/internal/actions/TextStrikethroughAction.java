/*
 * Toggles strikethrough on the font of the context's target, enabled when the target can set
 * strikethrough.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;

public class TextStrikethroughAction extends AbstractFontAction<Boolean> {
    @Override
    protected boolean isEnabled(IHasFont.Mutable target) {
        return target.canSetFontStrikethrough();
    }

    @Override
    protected Boolean getCurrentValue(IHasFont target) {
        return getStrikethrough(target);
    }

    @Override
    protected void perform(IHasFont.Mutable target, Boolean value) {
        // The passed value is ignored; the current state is flipped, and a mixed selection becomes
        // struck through.
        target.setFontStrikethrough(!getStrikethrough(target));
    }

    private boolean getStrikethrough(IHasFont target) {
        try {
            return target.isFontStrikethrough();
        } catch (MultipleValueException e) {
            return false;
        }
    }
}
