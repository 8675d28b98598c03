/*
 * Toggles underline on the font of the context's target, enabled when the target can set
 * underline.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.MultipleValueException;

public class TextUnderlineAction extends AbstractFontAction<Boolean> {
    /**
     * Three labels looked up from the message bundle when the class loads.
     */
    public static String[] cUnderlineStrings = new String[] { Messages.getString("TextUnderlineAction0"),
            Messages.getString("TextUnderlineAction1"), Messages.getString("TextUnderlineAction2") };

    @Override
    protected boolean isEnabled(IHasFont.Mutable mo) {
        return mo.canSetFontUnderline();
    }

    @Override
    protected Boolean getCurrentValue(IHasFont target) {
        return getUnderline(target);
    }

    @Override
    protected void perform(IHasFont.Mutable mo, Boolean underline) {
        // The passed value is ignored; the current state is flipped, and a mixed selection, read
        // as false, becomes underlined.
        mo.setFontUnderline(!getUnderline(mo));
    }

    private boolean getUnderline(IHasFont target) {
        try {
            return target.isFontUnderline();
        } catch (MultipleValueException e) {
            return false;
        }
    }
}
